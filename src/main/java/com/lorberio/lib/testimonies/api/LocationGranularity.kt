/*
 * Required fields for one location granularity: a UUID id, a level, float lat and lon, and a text
 * string.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class LocationGranularity(
	@Json(name = "id")
	val id: UUID,
	@Json(name = "level")
	val level: LocationLevel,
	@Json(name = "lat")
	val lat: Float,
	@Json(name = "lon")
	val lon: Float,
	@Json(name = "text")
	val text: String
)
