/*
 * Maps BasicFileData to and from a JSON object keyed createdTz, height, timestamp and width.
 * fromJson loops over the object's keys, storing each recognized value with a flag that it was
 * seen and skipping the rest. It then builds a BasicFileData and assigns the seen values. toJson
 * emits the four keys in the same order, through the delegate adapters obtained from Moshi at
 * construction.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class BasicFileDataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<BasicFileData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("createdTz", "height",
            "timestamp", "width")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "createdTz")

    /**
     * Uses the boxed Int type, so null is allowed; with Moshi's built-in int adapter, a number
     * that is not an exact int, such as 1.5 or 3000000000, makes reading fail.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "height")

    /**
     * Needs a Date adapter registered on the given Moshi; the timestamp's format is that
     * adapter's.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(BasicFileData)"

    override fun fromJson(reader: JsonReader): BasicFileData {
        reader.beginObject()
        var createdTz: String? = null
        var createdTzSet = false
        var height: Int? = null
        var heightSet = false
        var timestamp: Date? = null
        var timestampSet = false
        var width: Int? = null
        var widthSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    createdTz = nullableStringAdapter.fromJson(reader)
                    createdTzSet = true
                }
                1 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    heightSet = true
                }
                2 -> {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    timestampSet = true
                }
                3 -> {
                    width = nullableIntAdapter.fromJson(reader)
                    widthSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject requires the whole object to have been consumed, which holds because every key
        // is either read or skipped.
        reader.endObject()

        val result = BasicFileData()
        // A key that never appeared leaves the field at its default of null; a key present with a
        // null value also ends as null.
        result.createdTz = if (createdTzSet) createdTz else result.createdTz
        result.height = if (heightSet) height else result.height
        result.timestamp = if (timestampSet) timestamp else result.timestamp
        result.width = if (widthSet) width else result.width
        return result
    }

    override fun toJson(writer: JsonWriter, value_: BasicFileData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("createdTz")
        nullableStringAdapter.toJson(writer, value_.createdTz)

        writer.name("height")
        nullableIntAdapter.toJson(writer, value_.height)

        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value_.timestamp)

        writer.name("width")
        nullableIntAdapter.toJson(writer, value_.width)

        writer.endObject()
    }
}
