/*
 * Holds a snapshot's id and short link under the JSON keys id and shortLink.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class SnapshotResponse(
        @Json(name = "id")
        val id: UUID,

        @Json(name = "shortLink")
        val shortLink: String
)
