/*
 * Converts OwnershipRequest to and from JSON with Moshi, passing the contentHashes list to a
 * List<String> adapter that is resolved once at construction. Reading accepts the single known
 * key, skips any others, and requires that key to be present and non-null. Writing emits one
 * object with that key.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class OwnershipRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OwnershipRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("contentHashes")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "contentHashes")

    /**
     * The 40 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("OwnershipRequest").append(')') }

    override fun fromJson(reader: JsonReader): OwnershipRequest {
        var contentHashes: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An empty array is accepted and yields an empty list, and only a JSON null
                    // throws here.
                    contentHashes = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentHashes", "contentHashes", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object such as {} or {"other": 1} reaches this point with no list and throws
        // missingProperty.
        return OwnershipRequest(
            contentHashes = contentHashes ?: throw Util.missingProperty("contentHashes",
                    "contentHashes", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: OwnershipRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contentHashes")
        listOfStringAdapter.toJson(writer, value_.contentHashes)
        writer.endObject()
    }
}
