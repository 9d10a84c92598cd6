/*
 * One unpublished testimony: its UUID and reason text, under the JSON keys id and reason.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.util.UUID

@JsonClass(generateAdapter = true)
data class UnpublishedTestimony(
    @Json(name = "id") val id: UUID,
    @Json(name = "reason") val reason: String
)
