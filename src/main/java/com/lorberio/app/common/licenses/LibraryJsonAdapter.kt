/*
 * Reads and writes Library as a JSON object with keys name and license. Both values go through a
 * single nullable String adapter that Moshi resolves at construction.
 */
package com.lorberio.app.common.licenses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi


class LibraryJsonAdapter(moshi: Moshi) : JsonAdapter<Library>() {

    private val options: JsonReader.Options = JsonReader.Options.of("name", "license")

    /**
     * The same adapter serves both fields because both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): Library {
        var name: String? = null
        var license: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The 0 and 1 cases follow the order in options. An unmatched key is skipped with its
            // value, a missing key stays null, and on a repeated key the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> license = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return Library(
            name = name,
            license = license
        )
    }

    override fun toJson(writer: JsonWriter, value: Library?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("license")
        nullableStringAdapter.toJson(writer, value.license)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Library").append(')')
    }
}
