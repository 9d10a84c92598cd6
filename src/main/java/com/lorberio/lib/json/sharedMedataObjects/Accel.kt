/*
 * Serializable Moshi model of one timestamped reading with x, y and z doubles; every property is
 * nullable and starts null.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
class Accel : Serializable {
    @Json(name = "timestamp")
    var timestamp: Date? = null

    @Json(name ="x")
    var x: Double? = null

    @Json(name ="y")
    var y: Double? = null

    @Json(name ="z")
    var z: Double? = null
}
