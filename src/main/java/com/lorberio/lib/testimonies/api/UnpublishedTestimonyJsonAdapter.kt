/*
 * Reads and writes UnpublishedTestimony as a JSON object with required id and reason keys, using
 * the UUID and String adapters fetched once from Moshi at construction. Keys may arrive in any
 * order and unknown ones are skipped. Both values must be present and non-null, or reading throws.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class UnpublishedTestimonyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnpublishedTestimony>() {

    /**
     * Index 0 is id and index 1 is reason, and the when below depends on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "reason")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "reason")

    override fun toString(): String = "GeneratedJsonAdapter(UnpublishedTestimony)"

    override fun fromJson(reader: JsonReader): UnpublishedTestimony {
        var id: UUID? = null
        var reason: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Each branch rejects an explicit null at once, so {"id":null,...} fails before
                // the rest of the object is read.
                0 -> id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
                        "reason", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // By this point the object has been fully read, and an absent id or reason shows up here
        // as missingProperty.
        return UnpublishedTestimony(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnpublishedTestimony?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value.id)
        writer.name("reason")
        stringAdapter.toJson(writer, value.reason)
        writer.endObject()
    }
}
