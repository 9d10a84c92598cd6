/*
 * Wraps the single required public key string sent as JSON.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class NonceRequest(
    @Json(name = "publicKey")
    val publicKey: String
)
