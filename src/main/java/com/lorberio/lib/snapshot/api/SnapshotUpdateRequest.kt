/*
 * Pairs a location id with a timestamp id, both UUIDs, under the JSON keys locationId and
 * timestampId.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class SnapshotUpdateRequest(
        @Json(name = "locationId")
        val locationId: UUID,
        @Json(name = "timestampId")
        val timestampId: UUID
)
