/*
 * Holds four nullable Boolean connectivity flags. Each flag is bound by @Json to a JSON key of the
 * same name, Moshi generates an adapter for the class, and it is Java-serializable.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable

@JsonClass(generateAdapter = true)
class DeviceConnectivity : Serializable {
	@Json(name = "airplaneModeOn")
	var airplaneModeOn: Boolean? = null

	@Json(name = "isOffline")
	var isOffline: Boolean? = null

	@Json(name = "mobileDataEnabled")
	var mobileDataEnabled: Boolean? = null

	@Json(name = "wifiEnabled")
	var wifiEnabled: Boolean? = null
}
