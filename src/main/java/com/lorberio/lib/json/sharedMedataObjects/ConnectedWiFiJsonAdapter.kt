/*
 * Turns ConnectedWiFi into a JSON object with the keys bssid, freq, level and ssid, and back.
 * fromJson scans the keys once, using options to choose which local to fill and noting that the
 * key was seen, and skips keys it does not know. It then creates a ConnectedWiFi and copies in
 * only the seen values. toJson names the four keys in a fixed order through the same delegates,
 * which are fetched from the given Moshi at construction.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 ```
 * class ConnectedWiFi : Serializable {
 *     @Json(name = "bssid")
 *     var bssid: String? = null
 *
 *     @Json(name ="freq")
 *     var freq: Int? = null
 *
 *     @Json(name ="level")
 *     var level: Int? = null
 *
 *     @Json(name ="ssid")
 *     var ssid: String? = null
 * }
 * ```
 */
class ConnectedWiFiJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ConnectedWiFi>() {
    private val options: JsonReader.Options = JsonReader.Options.of("bssid", "freq", "level",
            "ssid")

    /**
     * One String adapter serves both bssid and ssid.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "bssid")

    /**
     * Boxed Int adapter shared by freq and level, so a JSON null maps to null; with Moshi's
     * built-in int adapter, a non-integer number such as 2.4 fails to read.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "freq")

    override fun toString(): String = "GeneratedJsonAdapter(ConnectedWiFi)"

    override fun fromJson(reader: JsonReader): ConnectedWiFi {
        reader.beginObject()
        var bssid: String? = null
        var bssidSet = false
        var freq: Int? = null
        var freqSet = false
        var level: Int? = null
        var levelSet = false
        var ssid: String? = null
        var ssidSet = false
        while (reader.hasNext()) {
            // Branch numbers are positions in options: bssid 0, freq 1, level 2, ssid 3;
            // reordering one side alone misroutes values.
            when (reader.selectName(options)) {
                0 -> {
                    bssid = nullableStringAdapter.fromJson(reader)
                    bssidSet = true
                }
                1 -> {
                    freq = nullableIntAdapter.fromJson(reader)
                    freqSet = true
                }
                2 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    levelSet = true
                }
                3 -> {
                    ssid = nullableStringAdapter.fromJson(reader)
                    ssidSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result = ConnectedWiFi()
        result.bssid = if (bssidSet) bssid else result.bssid
        result.freq = if (freqSet) freq else result.freq
        result.level = if (levelSet) level else result.level
        result.ssid = if (ssidSet) ssid else result.ssid
        return result
    }

    override fun toJson(writer: JsonWriter, value_: ConnectedWiFi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Every key is named even when its value is null; Moshi's writer then keeps or drops that
        // pair according to serializeNulls.
        writer.beginObject()
        writer.name("bssid")
        nullableStringAdapter.toJson(writer, value_.bssid)

        writer.name("freq")
        nullableIntAdapter.toJson(writer, value_.freq)

        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)

        writer.name("ssid")
        nullableStringAdapter.toJson(writer, value_.ssid)

        writer.endObject()
    }
}
