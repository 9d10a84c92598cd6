package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonClass
import xc.g_2

/**
 * Testimonies may be null as well as empty. Only timestamp is required.
 */
@JsonClass(generateAdapter = true)
data class UnpublishedResponse(
    @g_2(name = "testimonies") val testimonies: List<UnpublishedTestimony>?,
    @g_2(name = "timestamp") val timestamp: String
)
