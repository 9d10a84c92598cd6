/*
 * Holds one hPa reading and its timestamp, both nullable and mapped to JSON keys of the same
 * names.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
class Pressure : Serializable {
    @Json(name = "hPa")
    var hPa: Double? = null

    @Json(name = "timestamp")
    var timestamp: Date? = null
}
