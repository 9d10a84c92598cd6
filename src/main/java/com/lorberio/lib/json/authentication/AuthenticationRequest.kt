/*
 * Carries seven string fields that Moshi reads and writes under the JSON names given in each @Json
 * annotation.
 */
package com.lorberio.lib.json.authentication

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

/**
 * platform is the only field with a default, "android", used when a caller or the JSON leaves it
 * out.
 */
@JsonClass(generateAdapter = true)
data class AuthenticationRequest(
    @Json(name = "password")
    val password: String,
    @Json(name = "instanceId")
    val instanceId: String,
    @Json(name = "apiKey")
    val apiKey: String,
    @Json(name = "sdkVersion")
    val sdkVersion: String,
    @Json(name = "signingSha1Fingerprint")
    val signingSha1Fingerprint: String,
    @Json(name = "appIdentifier")
    val appIdentifier: String,
    @Json(name = "platform")
    val platform: String = "android",
)
