package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * ```
 * {
 *     "contentHash": "someHash",
 *     "snapshotId": "someSnapshotId/Uuid",
 *     "permitted": true
 * }
 * ```
 */
@JsonClass(generateAdapter = true)
data class PermittedContentHash(
   @Json(name = "contentHash") val contentHash: String,
   @Json(name = "snapshotId") var snapshotId: UUID? = null,
   @Json(name = "permitted") var permitted: Boolean = true
)
