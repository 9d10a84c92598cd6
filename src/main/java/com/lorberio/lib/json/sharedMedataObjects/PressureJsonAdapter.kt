/*
 * Maps Pressure to and from a JSON object with "hPa" and "timestamp" keys, using the Double and
 * Date adapters from the given Moshi. Reading skips unknown keys, and writing names both keys with
 * hPa first.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class PressureJsonAdapter(moshi: Moshi) : JsonAdapter<Pressure>() {
    /**
     * The order fixes the indices: 0 is hPa and 1 is timestamp, matching the branches in fromJson.
     */
    private val options = JsonReader.Options.of("hPa", "timestamp")

    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "hPa")

    private val nullableDateAdapter = moshi.adapter<Date?>(Date::class.java, emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(Pressure)"

    override fun fromJson(reader: JsonReader): Pressure {
        reader.beginObject()
        var hPa: Double? = null
        var timestamp: Date? = null
        var hPa_set = false
        var timestamp_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    hPa = nullableDoubleAdapter.fromJson(reader)
                    hPa_set = true
                }
                1 -> {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    timestamp_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = Pressure()
        // A key read as JSON null sets the field to null, and a missing key keeps the
        // constructor's null, so both cases give null here.
        result.hPa = if (hPa_set) hPa else result.hPa
        result.timestamp = if (timestamp_set) timestamp else result.timestamp
        return result
    }

    override fun toJson(writer: JsonWriter, value: Pressure?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hPa")
        // When hPa is null the writer emits JSON null only if serializeNulls is on; otherwise the
        // key is dropped.
        nullableDoubleAdapter.toJson(writer, value.hPa)
        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
