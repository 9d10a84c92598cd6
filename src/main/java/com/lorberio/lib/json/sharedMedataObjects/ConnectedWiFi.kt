package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import xc.g_2

/**
 * freq and level are Ints; bssid and ssid are strings, and all four are nullable.
 */
@JsonClass(generateAdapter = true)
class ConnectedWiFi : Serializable {
    @g_2(name = "bssid")
    var bssid: String? = null

    @g_2(name ="freq")
    var freq: Int? = null

    @g_2(name ="level")
    var level: Int? = null

    @g_2(name ="ssid")
    var ssid: String? = null
}
