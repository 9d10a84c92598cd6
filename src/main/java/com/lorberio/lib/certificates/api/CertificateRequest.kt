/*
 * Immutable JSON model pairing a consent flag with an email address, with its Moshi adapter
 * generated at build time.
 */
package com.lorberio.lib.certificates.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CertificateRequest(
    @Json(name = "userConsented") val userConsented: Boolean,
    @Json(name = "email") val email: String
)
