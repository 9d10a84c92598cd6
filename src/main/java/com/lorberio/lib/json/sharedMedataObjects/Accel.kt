package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import xc.g_2

/**
 * All fields are nullable and default to null, so an empty JSON object yields all nulls.
 */
@JsonClass(generateAdapter = true)
class Accel : Serializable {
    @g_2(name = "timestamp")
    var timestamp: Date? = null

    @g_2(name ="x")
    var x: Double? = null

    @g_2(name ="y")
    var y: Double? = null

    @g_2(name ="z")
    var z: Double? = null
}
