package com.lorberio.app.common.licenses

import com.squareup.moshi.JsonClass

import com.squareup.moshi.Json

/**
 * A company and its [Library]s.
 * @property name: Company's name.
 * @property libraries: The company's [Library]s.
 */
@JsonClass(generateAdapter = true)
data class Company(
    @Json(name = "name") val name: String?,
    @Json(name = "libraries") val libraries: List<Library>?
)
