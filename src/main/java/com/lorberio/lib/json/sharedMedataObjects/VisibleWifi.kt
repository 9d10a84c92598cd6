/*
 * Mutable holder for bssid and ssid strings, freq and level integers and a timestamp Date, all
 * null until set; the JSON keys match the property names.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
class VisibleWifi : Serializable {
  @Json(name = "bssid") var bssid: String? = null
  @Json(name = "freq") var freq: Int? = null
  @Json(name = "level") var level: Int? = null
  @Json(name = "ssid") var ssid: String? = null
  @Json(name = "timestamp") var timestamp: Date? = null
}
