/*
 * Converts Gyro objects to and from JSON objects with Moshi's streaming reader and writer.
 * fromJson matches keys against a fixed option list and holds the values in locals, then copies
 * them onto a new Gyro at the end. toJson names the four keys in one fixed order.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class GyroJsonAdapter(moshi: Moshi) : JsonAdapter<Gyro>() {
    /**
     * selectName returns a key's position in this list, so this order must match the when branches
     * in fromJson: 0 is azimuth and 3 is timestamp.
     */
    private val options = JsonReader.Options.of("azimuth", "pitch", "roll", "timestamp")

    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "azimuth")

    /**
     * Moshi ships no adapter for java.util.Date, so the Moshi given here needs one registered or
     * building this adapter fails.
     */
    private val nullableDateAdapter = moshi.adapter<Date?>(Date::class.java, emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(Gyro)"

    override fun fromJson(reader: JsonReader): Gyro {
        reader.beginObject()
        var azimuth: Double? = null
        var pitch: Double? = null
        var roll: Double? = null
        var timestamp: Date? = null
        // Each flag records that its key appeared, even with a JSON null value, so an absent key
        // leaves the constructor default in place; a repeated key overwrites the earlier value.
        var azimuth_set = false
        var pitch_set = false
        var roll_set = false
        var timestamp_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    azimuth = nullableDoubleAdapter.fromJson(reader)
                    azimuth_set = true
                }
                1 -> {
                    pitch = nullableDoubleAdapter.fromJson(reader)
                    pitch_set = true
                }
                2 -> {
                    roll = nullableDoubleAdapter.fromJson(reader)
                    roll_set = true
                }
                3 -> {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    timestamp_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // On no match selectName leaves the name unread, so skipName must run first;
                    // skipValue then drops the value whole, nested or not.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = Gyro()
        result.azimuth = if (azimuth_set) azimuth else result.azimuth
        result.pitch = if (pitch_set) pitch else result.pitch
        result.roll = if (roll_set) roll else result.roll
        result.timestamp = if (timestamp_set) timestamp else result.timestamp
        return result
    }

    override fun toJson(writer: JsonWriter, value: Gyro?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("azimuth")
        nullableDoubleAdapter.toJson(writer, value.azimuth)
        writer.name("pitch")
        nullableDoubleAdapter.toJson(writer, value.pitch)
        writer.name("roll")
        nullableDoubleAdapter.toJson(writer, value.roll)
        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
