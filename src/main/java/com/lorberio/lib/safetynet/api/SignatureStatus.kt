/*
 * Wraps a single Status value carried in the JSON field status.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class SignatureStatus(
    @Json(name = "status")
    val status: Status
)
