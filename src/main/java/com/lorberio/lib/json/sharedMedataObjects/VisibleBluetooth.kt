/*
 * Mutable holder for a mac string and a timestamp Date, both null until set and mapped to JSON
 * keys of the same names.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
class VisibleBluetooth : Serializable{
  @Json(name = "mac") var mac: String? = null
  @Json(name = "timestamp") var timestamp: Date? = null
}
