/*
 * Holds one GPS sample with Double alt, lat and lon, Float hAcc, vAcc and vel, and a Date
 * timestamp. All fields are nullable and mapped to their JSON keys for Moshi's generated adapter.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
class GpsEntry : Serializable {
		@Json(name = "alt")
		var alt: Double? = null

		@Json(name = "hAcc")
		var hAcc: Float? = null

		@Json(name = "lat")
		var lat: Double? = null

		@Json(name = "lon")
		var lon: Double? = null

		@Json(name = "timestamp")
		var timestamp: Date? = null

		@Json(name = "vAcc")
		var vAcc: Float? = null

		@Json(name = "vel")
		var vel: Float? = null
}
