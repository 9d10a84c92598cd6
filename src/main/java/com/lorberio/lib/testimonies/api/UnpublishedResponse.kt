/*
 * Response holding a possibly null list of UnpublishedTestimony and a required timestamp string.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class UnpublishedResponse(
    @Json(name = "testimonies") val testimonies: List<UnpublishedTestimony>?,
    @Json(name = "timestamp") val timestamp: String
)
