/*
 * Holds azimuth, pitch and roll values with a timestamp, all nullable and mapped to JSON keys of
 * the same names.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
class Gyro : Serializable {
    @Json(name = "azimuth")
    var azimuth: Double? = null

    @Json(name = "pitch")
    var pitch: Double? = null

    @Json(name = "roll")
    var roll: Double? = null

    @Json(name = "timestamp")
    var timestamp: Date? = null
}
