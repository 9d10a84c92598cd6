/*
 * A Moshi-mapped location entry with a UUID id, a LocationLevel, float lat and lon, and a text
 * string, all non-null.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.util.UUID

@JsonClass(generateAdapter = true)
data class LocationGranularity(
    @Json(name = "id") val id: UUID,
    @Json(name = "level") val level: LocationLevel,
    @Json(name = "lat") val lat: Float,
    @Json(name = "lon") val lon: Float,
    @Json(name = "text") val text: String
)
