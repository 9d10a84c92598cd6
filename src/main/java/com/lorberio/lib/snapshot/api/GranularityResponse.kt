/*
 * A Moshi-mapped pair of required lists, of LocationGranularity and TimeGranularity entries, under
 * the keys locations and timeFormats.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class GranularityResponse(
    @Json(name = "locations") var locations: List<LocationGranularity>,
    @Json(name = "timeFormats") var timeFormats: List<TimeGranularity>
)
