package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonClass
import xc.g_2
import java.util.UUID

@JsonClass(generateAdapter = true)
data class LocationGranularity(
    @g_2(name = "id") val id: UUID,
    @g_2(name = "level") val level: LocationLevel,
    @g_2(name = "lat") val lat: Float,
    @g_2(name = "lon") val lon: Float,
    @g_2(name = "text") val text: String
)
