/*
 * Holds one entry of a CAI hash list: an offset and a length, a name and a value, and two flags
 * named preceedsXmp and preceedsJumbf.
 */
package com.lorberio.lib.extensions.cai.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CAIHash(
    @Json(name = "offset") val offset: Int,
    @Json(name = "length") val length: Int,
    @Json(name = "name") val name: String,
    @Json(name = "value") val value: String,
    @Json(name = "preceedsXmp") val preceedsXmp: Boolean,
    @Json(name = "preceedsJumbf") val preceedsJumbf: Boolean
)
