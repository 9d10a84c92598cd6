/*
 * Holds a snapshot's id, its location and time details and its short link, each bound to a JSON
 * key for Moshi.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class SnapshotFetchResponse(
    @Json(name = "id")
    val id: UUID,
    @Json(name = "location")
    val location: LocationGranularity,
    @Json(name = "time")
    val time: TimeGranularity,
    @Json(name = "shortLink")
    val shortLink: String
)
