/*
 * Converts Company values to and from JSON objects with Moshi. Adapters for the name string and
 * the libraries list are fetched once from the Moshi instance at construction. fromJson fills the
 * fields key by key, and toJson writes both keys in a fixed order.
 */
package com.lorberio.app.common.licenses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types


class CompanyJsonAdapter(moshi: Moshi) : JsonAdapter<Company>() {

    /**
     * selectName returns a name's index in this list, so the 0 and 1 branches in fromJson must
     * keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "libraries")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * Each list element is delegated to whatever adapter Moshi resolves for Library.
     */
    private val nullableListOfLibraryAdapter: JsonAdapter<List<Library>?> = moshi.adapter(
        Types.newParameterizedType(MutableList::class.java, Library::class.java),
        emptySet(),
        "libraries"
    )

    override fun fromJson(reader: JsonReader): Company {
        var name: String? = null
        var libraries: List<Library>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped along with their values. A missing key leaves its
            // field null, and a repeated key keeps the last value read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> libraries = nullableListOfLibraryAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return Company(
            name = name,
            libraries = libraries
        )
    }

    override fun toJson(writer: JsonWriter, value: Company?) {
        // Only a null top-level value fails; null fields are passed on to their adapters.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("libraries")
        nullableListOfLibraryAdapter.toJson(writer, value.libraries)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Company").append(')')
    }
}
