/*
 * Holds required, reassignable lists of location and time-format granularities from a response
 * body.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GranularityResponse(
	@Json(name = "locations")
	var locations: List<LocationGranularity>,
	@Json(name = "timeFormats")
	var timeFormats: List<TimeGranularity>
)
