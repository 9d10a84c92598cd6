/*
 * Converts ConnectedCellId to and from a JSON object with the keys id, lac, mccMnc and timestamp.
 * fromJson tracks, for each key, the last value read and whether the key occurred. It ignores keys
 * outside options, and afterwards copies the values whose keys occurred onto a new instance.
 * toJson passes the four keys to the writer in order, delegating each value to an adapter taken
 * from the constructor's Moshi.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

/**
 ```
 * class ConnectedCellId : Serializable {
 *     @Json(name = "id")
 *     var id: Long? = null
 *
 *     @Json(name ="lac")
 *     var lac: Int? = null
 *
 *     @Json(name ="mccMnc")
 *     var mccMnc: Int? = null
 *
 *     @Json(name ="timestamp")
 *     var timestamp: Date? = null
 * }
 * ```
 */
class ConnectedCellIdJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ConnectedCellId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "lac", "mccMnc",
            "timestamp")

    /**
     * Uses the boxed Long type, so id can hold JSON null and values beyond the Int range, such as
     * 3000000000.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "id")

    /**
     * Shared by lac and mccMnc; with Moshi's built-in int adapter, a value outside the Int range
     * fails when read.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "lac")

    /**
     * The Moshi passed in must provide a Date adapter, which also fixes the timestamp's JSON form.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(ConnectedCellId)"

    override fun fromJson(reader: JsonReader): ConnectedCellId {
        reader.beginObject()
        var id: Long? = null
        var idSet = false
        var lac: Int? = null
        var lacSet = false
        var mccMnc: Int? = null
        var mccMncSet = false
        var timestamp: Date? = null
        var timestampSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the same key appears twice, the later value overwrites this one and the
                    // flag stays true.
                    id = nullableLongAdapter.fromJson(reader)
                    idSet = true
                }
                1 -> {
                    lac = nullableIntAdapter.fromJson(reader)
                    lacSet = true
                }
                2 -> {
                    mccMnc = nullableIntAdapter.fromJson(reader)
                    mccMncSet = true
                }
                3 -> {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    timestampSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the whole value, including any nested array or object, so the loop
                    // resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result = ConnectedCellId()
        // Fields whose keys never occurred keep the constructor's null.
        result.id = if (idSet) id else result.id
        result.lac = if (lacSet) lac else result.lac
        result.mccMnc = if (mccMncSet) mccMnc else result.mccMnc
        result.timestamp = if (timestampSet) timestamp else result.timestamp
        return result
    }

    override fun toJson(writer: JsonWriter, value_: ConnectedCellId?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)

        writer.name("lac")
        nullableIntAdapter.toJson(writer, value_.lac)

        writer.name("mccMnc")
        nullableIntAdapter.toJson(writer, value_.mccMnc)

        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value_.timestamp)

        writer.endObject()
    }
}
