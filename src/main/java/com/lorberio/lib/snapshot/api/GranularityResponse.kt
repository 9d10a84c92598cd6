package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonClass
import xc.g_2

/**
 * Both lists are required; a missing or null list fails parsing.
 */
@JsonClass(generateAdapter = true)
data class GranularityResponse(
    @g_2(name = "locations") var locations: List<LocationGranularity>,
    @g_2(name = "timeFormats") var timeFormats: List<TimeGranularity>
)
