/*
 * Carries a certificate chain as a list of strings plus two hardware flags; Moshi requires all
 * three fields in the JSON.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class DeviceRegistration(
    @Json(name = "certificateChain")
    val certificateChain: List<String>,
    @Json(name = "hardwareBacked")
    val hardwareBacked: Boolean,
    @Json(name = "strongBoxAvailable")
    val strongBoxAvailable: Boolean
)
