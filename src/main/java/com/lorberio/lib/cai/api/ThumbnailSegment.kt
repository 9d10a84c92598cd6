/*
 * One entry of the v2 reply's thumbnailSegments; index, start and length are all required
 * integers.
 */
package com.lorberio.lib.cai.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ThumbnailSegment(
    @Json(name = "index") val index: Int,
    @Json(name = "start") val start: Int,
    @Json(name = "length") val length: Int
)
