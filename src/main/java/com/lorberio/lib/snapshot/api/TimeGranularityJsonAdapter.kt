/*
 * Converts TimeGranularity to and from a JSON object with the keys id, level and timestamp. The
 * constructor obtains UUID, TimeLevel and String adapters from Moshi once. fromJson gathers the
 * three values in any key order, skips unknown keys and builds the object after endObject. toJson
 * writes the keys in a fixed order. The level goes through whatever adapter Moshi provides for the
 * TimeLevel enum, and the timestamp stays a plain string that is not parsed here.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class TimeGranularityJsonAdapter(moshi: Moshi) : JsonAdapter<TimeGranularity>() {
    /**
     * The index of each name is what selectName returns, so branches 0, 1 and 2 in fromJson depend
     * on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "level", "timestamp")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, emptySet(),
            "id")

    private val timeLevelAdapter: JsonAdapter<TimeLevel> =
            moshi.adapter<TimeLevel>(TimeLevel::class.java, emptySet(), "level")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "timestamp")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("TimeGranularity").append(')')
    }

    /**
     * A repeated key keeps its last value. A JSON null for any of the three keys throws
     * immediately, while an absent key throws once the object has been fully read.
     */
    override fun fromJson(reader: JsonReader): TimeGranularity {
        var id: UUID? = null
        var level: TimeLevel? = null
        var timestamp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    level = timeLevelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level"
                            , reader)
                }
                2 -> {
                    timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                }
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
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    /**
     * Throws on a null value rather than writing JSON null; wrapping with nullSafe gives the
     * null-writing behaviour.
     */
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
