/*
 * Converts SnapshotFetchResponse to and from a JSON object by handing each field to an adapter
 * that the constructor looks up once from the given Moshi instance. Reading accepts the keys in
 * any order and keeps each known value in a local variable. The response is built only after the
 * whole object has been read. Writing emits the four keys in a fixed order. The location and time
 * values go through whatever adapters Moshi supplies for LocationGranularity and TimeGranularity.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class SnapshotFetchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SnapshotFetchResponse>() {
    /**
     * The position of each name here is the index that selectName returns, so the numbered
     * branches in fromJson must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "location", "time",
            "shortLink")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, emptySet(),
            "id")

    private val locationGranularityAdapter: JsonAdapter<LocationGranularity> =
            moshi.adapter<LocationGranularity>(LocationGranularity::class.java, emptySet(),
            "location")

    private val timeGranularityAdapter: JsonAdapter<TimeGranularity> =
            moshi.adapter<TimeGranularity>(TimeGranularity::class.java, emptySet(), "time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "shortLink")

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("SnapshotFetchResponse").append(')')
    }

    /**
     * If a key is repeated in the input, its last value wins. A key given as JSON null throws at
     * once. A key that is absent throws only after endObject.
     */
    override fun fromJson(reader: JsonReader): SnapshotFetchResponse {
        var id: UUID? = null
        var location: LocationGranularity? = null
        var time: TimeGranularity? = null
        var shortLink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 to 3 for a known key. For any other key, such as an extra
            // "views", it returns -1 and leaves the name unread, so the skip branch drops both the
            // name and its value.
            when (reader.selectName(options)) {
                0 -> {
                    id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    location = locationGranularityAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("location", "location", reader)
                }
                2 -> {
                    time = timeGranularityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                            "time", reader)
                }
                3 -> {
                    shortLink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortLink",
                            "shortLink", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SnapshotFetchResponse(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                location = location ?: throw Util.missingProperty("location", "location", reader),
                time = time ?: throw Util.missingProperty("time", "time", reader),
                shortLink = shortLink ?: throw Util.missingProperty("shortLink", "shortLink", reader)
        )
    }

    /**
     * This adapter cannot write null by itself; wrapping it with nullSafe makes it emit JSON null
     * instead of failing.
     */
    override fun toJson(writer: JsonWriter, value: SnapshotFetchResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value.id)
        writer.name("location")
        locationGranularityAdapter.toJson(writer, value.location)
        writer.name("time")
        timeGranularityAdapter.toJson(writer, value.time)
        writer.name("shortLink")
        stringAdapter.toJson(writer, value.shortLink)
        writer.endObject()
    }
}
