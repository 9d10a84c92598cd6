/*
 * Holds one mutable, nullable token string that defaults to null.
 */
package com.lorberio.lib.json.authentication

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class TokenData(
    @Json(name = "token")
    var token: String? = null,
)
