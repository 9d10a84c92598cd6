/*
 * Reply of the v1 CAIApi call; both fields are required and non-null.
 */
package com.lorberio.lib.cai.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CAICreationResponse(
        @Json(name = "jumbfs") val jumbfs: List<String>,
        @Json(name = "xmp") val xmp: String)
