/*
 * Reply of the v2 CAIApi call: the v1 fields plus a required list of ThumbnailSegment entries.
 */
package com.lorberio.lib.cai.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CAICreationResponseV2(
    @Json(name = "jumbfs") val jumbfs: List<String>,
    @Json(name = "xmp") val xmp: String,
    @Json(name = "thumbnailSegments") val thumbnailSegments: List<ThumbnailSegment>
)
