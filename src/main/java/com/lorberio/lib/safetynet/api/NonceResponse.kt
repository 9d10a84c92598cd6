/*
 * Wraps the nonce string that comes back as JSON.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class NonceResponse(
    @Json(name = "nonce")
    val nonce: String
)
