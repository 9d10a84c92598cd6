/*
 * Wraps the one required SafetyNet token string, serialized under the key safetyNetToken.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class SafetyNetRequest(
    @Json(name = "safetyNetToken")
    val safetyNetToken: String
)
