/*
 * Reads and writes Accel as a JSON object keyed timestamp, x, y and z. fromJson records each
 * recognized key's value and whether it appeared, skips unknown keys, then copies the seen values
 * onto a new Accel. toJson names all four keys in that order. The delegate adapters are fetched
 * from the given Moshi once, at construction.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

/**
 * ```
 * class Accel : Serializable {
 *     @Json(name = "timestamp")
 *     var timestamp: Date? = null
 *
 *     @Json(name ="x")
 *     var x: Double? = null
 *
 *     @Json(name ="y")
 *     var y: Double? = null
 *
 *     @Json(name ="z")
 *     var z: Double? = null
 * }
 * ```
 */
class AccelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Accel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "x", "y", "z")

    /**
     * The Moshi instance must supply an adapter for Date; the timestamp's format is whatever that
     * adapter reads and writes.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(), "timestamp")

    /**
     * One boxed Double adapter serves x, y and z, so a JSON null becomes null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "x")

    override fun toString(): String = "GeneratedJsonAdapter(Accel)"

    override fun fromJson(reader: JsonReader): Accel {
        reader.beginObject()
        var timestamp: Date? = null
        var timestampSet = false
        var x: Double? = null
        var xSet = false
        var y: Double? = null
        var ySet = false
        var z: Double? = null
        var zSet = false
        while (reader.hasNext()) {
            // selectName returns the key's index in options, so each branch number must track the
            // order given to Options.of.
            when (reader.selectName(options)) {
                0 -> {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    timestampSet = true
                }
                1 -> {
                    x = nullableDoubleAdapter.fromJson(reader)
                    xSet = true
                }
                2 -> {
                    y = nullableDoubleAdapter.fromJson(reader)
                    ySet = true
                }
                3 -> {
                    z = nullableDoubleAdapter.fromJson(reader)
                    zSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result = Accel()
        // Unseen keys keep the constructor default, which is null for all four fields, so
        // {"x":1.5} yields x 1.5 and the rest null.
        result.timestamp = if (timestampSet) timestamp else result.timestamp
        result.x = if (xSet) x else result.x
        result.y = if (ySet) y else result.y
        result.z = if (zSet) z else result.z
        return result
    }

    override fun toJson(writer: JsonWriter, value_: Accel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are passed to the delegates as null; whether the key then appears
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value_.timestamp)

        writer.name("x")
        nullableDoubleAdapter.toJson(writer, value_.x)

        writer.name("y")
        nullableDoubleAdapter.toJson(writer, value_.y)

        writer.name("z")
        nullableDoubleAdapter.toJson(writer, value_.z)

        writer.endObject()
    }
}
