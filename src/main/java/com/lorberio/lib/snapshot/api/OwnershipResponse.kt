/*
 * Moshi-mapped payload that splits media into PermittedContentHash entries and plain string
 * hashes.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OwnershipResponse(
   @Json(name = "ownedMedia") val ownedMedia: List<PermittedContentHash>,
   @Json(name = "unownedMedia") val unownedMedia: List<String>
)
