/*
 * Reads and writes SnapshotResponse as a JSON object with two required keys. It uses a UUID
 * adapter and a String adapter taken from Moshi when the adapter is built. Unknown keys are
 * skipped when reading, and the object is built only once both values have been seen.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class SnapshotResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SnapshotResponse>() {
    /**
     * Indexes 0 and 1 here are the values that the when branches in fromJson match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "shortLink")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter<UUID>(UUID::class.java, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "shortLink")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SnapshotResponse").append(')')
    }

    /**
     * For {"shortLink":"x"} the loop ends with id still null, so missingProperty throws instead of
     * returning a partial object. For {"id":null,...} the error comes as soon as that value is
     * read.
     */
    override fun fromJson(reader: JsonReader): SnapshotResponse {
        var id: UUID? = null
        var shortLink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> shortLink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortLink",
                        "shortLink", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SnapshotResponse(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                shortLink = shortLink ?: throw Util.missingProperty("shortLink", "shortLink", reader)
        )
    }

    /**
     * Keys are always written as id, then shortLink, whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, value: SnapshotResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value.id)
        writer.name("shortLink")
        stringAdapter.toJson(writer, value.shortLink)
        writer.endObject()
    }
}
