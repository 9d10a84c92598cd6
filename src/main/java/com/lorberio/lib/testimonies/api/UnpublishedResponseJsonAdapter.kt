/*
 * Reads and writes UnpublishedResponse as a JSON object with a nullable testimonies list and a
 * required timestamp. The list adapter is built for List<UnpublishedTestimony> from the supplied
 * Moshi, so each element goes through Moshi's adapter for UnpublishedTestimony. fromJson gathers
 * values by key index, skips unknown keys, and builds the response after the object closes.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnpublishedResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnpublishedResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("testimonies", "timestamp")

    private val nullableListOfUnpublishedTestimonyAdapter:
            JsonAdapter<List<UnpublishedTestimony>?> = moshi.adapter(Types.newParameterizedType(
            List::class.java, UnpublishedTestimony::class.java), emptySet(), "testimonies")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(UnpublishedResponse)"

    override fun fromJson(reader: JsonReader): UnpublishedResponse {
        var testimonies: List<UnpublishedTestimony>? = null
        var timestamp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unlike timestamp, this has no null check: a JSON null or a missing testimonies
                // key both leave the list null, and an empty array gives an empty list.
                0 -> testimonies = nullableListOfUnpublishedTestimonyAdapter.fromJson(reader)
                1 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp", "timestamp", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only timestamp can make construction fail here, through missingProperty when its key
        // never appeared.
        return UnpublishedResponse(
                testimonies = testimonies,
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnpublishedResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("testimonies")
        // A null list is passed on to the nullable list adapter instead of being rejected.
        nullableListOfUnpublishedTestimonyAdapter.toJson(writer, value.testimonies)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
