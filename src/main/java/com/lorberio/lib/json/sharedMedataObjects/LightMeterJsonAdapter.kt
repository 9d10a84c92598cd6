/*
 * Reads and writes LightMeter as a JSON object with "timestamp" and "val" keys, in the same
 * pattern as the other reading adapters: keys are matched by option index and unknown keys are
 * skipped. Values are applied to a fresh LightMeter only after the object closes.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class LightMeterJsonAdapter(moshi: Moshi) : JsonAdapter<LightMeter>() {
    private val options = JsonReader.Options.of("timestamp", "val")

    private val nullableDateAdapter = moshi.adapter<Date?>(Date::class.java, emptySet(), "timestamp")

    /**
     * The boxed Double type lets a JSON null read back as null; "value" only names the field in
     * lookup errors.
     */
    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "value")

    override fun toString(): String = "GeneratedJsonAdapter(LightMeter)"

    override fun fromJson(reader: JsonReader): LightMeter {
        reader.beginObject()
        var timestamp: Date? = null
        var value: Double? = null
        var timestamp_set = false
        var value_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    timestamp_set = true
                }
                1 -> {
                    // Index 1 is the JSON key "val", which lands in the Kotlin property value.
                    value = nullableDoubleAdapter.fromJson(reader)
                    value_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = LightMeter()
        result.timestamp = if (timestamp_set) timestamp else result.timestamp
        result.value = if (value_set) value else result.value
        return result
    }

    override fun toJson(writer: JsonWriter, value: LightMeter?) {
        // Callers that may pass null must wrap this adapter with nullSafe(), which writes null
        // without calling here.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value.timestamp)
        writer.name("val")
        // value.value is the reading; the outer value is the LightMeter being written, already
        // checked non-null.
        nullableDoubleAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
