/*
 * Reads and writes TimeGranularity as a JSON object by handing each field to a nested adapter,
 * which is looked up once from the supplied Moshi when this adapter is built. fromJson gathers the
 * three values into local nullable slots while it walks the keys in any order, and builds the
 * object only after the closing brace. toJson writes id, level and timestamp in that fixed order.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class TimeGranularityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TimeGranularity>() {

    /**
     * The key order here fixes the indices the when branches use: selectName returns 0 for id, 1
     * for level, 2 for timestamp and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "level",
            "timestamp")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
            "id")

    private val timeLevelAdapter: JsonAdapter<TimeLevel> = moshi.adapter(TimeLevel::class.java,
            emptySet(), "level")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(TimeGranularity)"

    override fun fromJson(reader: JsonReader): TimeGranularity {
        var id: UUID? = null
        var level: TimeLevel? = null
        var timestamp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"level":"DATE","x":1,"id":..,"timestamp":..} the indices come back as 1, -1, 0,
            // 2. A repeated key overwrites its slot, so the last one wins.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while a key that never appears is
                // caught only after the loop, by missingProperty.
                0 -> id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> level = timeLevelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level",
                        "level", reader)
                2 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp", "timestamp", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TimeGranularity(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                level = level ?: throw Util.missingProperty("level", "level", reader),
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TimeGranularity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value.id)
        writer.name("level")
        timeLevelAdapter.toJson(writer, value.level)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
