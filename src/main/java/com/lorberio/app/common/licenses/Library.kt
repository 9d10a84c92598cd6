package com.lorberio.app.common.licenses

import com.squareup.moshi.JsonClass

import com.squareup.moshi.Json

/**
 * Defines common attributes of a **library**.
 * @property name: Library's name.
 * @property license: License's name.
 */
@JsonClass(generateAdapter = true)
data class Library(
    @Json(name = "name") val name: String?,
    @Json(name = "license") var license: String?
)
