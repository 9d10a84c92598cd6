/*
 * Holds a GPS reading as nullable fields: Double alt, hAcc, lat, lon and vAcc, a Long gpsTime and
 * an Int velocity. Each field is bound to its JSON key of the same name for Moshi's generated
 * adapter.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable

@JsonClass(generateAdapter = true)
class Gps : Serializable {
		@Json(name = "alt")
		var alt: Double? = null

		@Json(name = "gpsTime")
		var gpsTime: Long? = null

		@Json(name = "hAcc")
		var hAcc: Double? = null

		@Json(name = "lat")
		var lat: Double? = null

		@Json(name = "lon")
		var lon: Double? = null

		@Json(name = "vAcc")
		var vAcc: Double? = null

		@Json(name = "velocity")
		var velocity: Int? = null
}
