/*
 * Serializable Moshi model of a WiFi connection's bssid, ssid, freq and level; every property is
 * nullable and defaults to null.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
class ConnectedWiFi : Serializable {
    @Json(name = "bssid")
    var bssid: String? = null

    @Json(name ="freq")
    var freq: Int? = null

    @Json(name ="level")
    var level: Int? = null

    @Json(name ="ssid")
    var ssid: String? = null
}
