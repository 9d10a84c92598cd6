/*
 * Converts SnapshotUpdateRequest to and from a JSON object that holds two UUID values. A single
 * UUID adapter from Moshi serves both keys. Reading accepts the keys in any order and skips
 * unknown ones. Writing emits locationId before timestampId.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class SnapshotUpdateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SnapshotUpdateRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("locationId", "timestampId")

    /**
     * Both fields share this adapter, so any change to how one UUID is read or written applies to
     * the other as well.
     */
    private val uUIDAdapter: JsonAdapter<UUID> =
            moshi.adapter<UUID>(UUID::class.java, emptySet(), "locationId")

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("SnapshotUpdateRequest").append(')')
    }

    /**
     * Each value is checked for JSON null as it is read. Both keys are checked for presence only
     * after endObject, so {"locationId":"…"} on its own ends in a missingProperty error that names
     * timestampId.
     */
    override fun fromJson(reader: JsonReader): SnapshotUpdateRequest {
        var locationId: UUID? = null
        var timestampId: UUID? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is locationId and 1 is timestampId, matching their order in options; -1
            // covers any other key.
            when (reader.selectName(options)) {
                0 -> locationId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationId",
                        "locationId", reader)
                1 -> timestampId = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestampId",
                        "timestampId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SnapshotUpdateRequest(
            locationId = locationId ?: throw Util.missingProperty("locationId", "locationId",
                    reader),
            timestampId = timestampId ?: throw Util.missingProperty("timestampId", "timestampId",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SnapshotUpdateRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locationId")
        uUIDAdapter.toJson(writer, value.locationId)
        writer.name("timestampId")
        uUIDAdapter.toJson(writer, value.timestampId)
        writer.endObject()
    }
}
