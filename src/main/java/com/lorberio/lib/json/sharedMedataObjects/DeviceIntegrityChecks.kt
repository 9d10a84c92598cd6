/*
 * Carries device integrity results: four nullable Boolean flags and a nullable instanceId string.
 * Each field is mapped by @Json to a JSON key of the same name, with a Moshi-generated adapter and
 * Java serialization.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable

@JsonClass(generateAdapter = true)
class DeviceIntegrityChecks : Serializable {
	@Json(name = "developerOptionsEnabled")
	var developerOptionsEnabled: Boolean? = null

	@Json(name = "instanceId")
	var instanceId: String? = null

	@Json(name = "locationMocked")
	var locationMocked: Boolean? = null

	@Json(name = "rootBeerIsRooted")
	var rootBeerIsRooted: Boolean? = null

	@Json(name = "rootBeerNoBusyBoxIsRooted")
	var rootBeerNoBusyBoxIsRooted: Boolean? = null
}
