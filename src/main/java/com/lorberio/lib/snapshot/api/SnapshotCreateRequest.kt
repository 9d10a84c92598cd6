/*
 * Moshi-mapped create payload: a contentHash that can be reassigned after construction, plus
 * required locationId and timestampId UUIDs.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class SnapshotCreateRequest(
   @Json(name = "contentHash") var contentHash: String,
   @Json(name = "locationId") val locationId: UUID,
   @Json(name = "timestampId") val timestampId: UUID
)
