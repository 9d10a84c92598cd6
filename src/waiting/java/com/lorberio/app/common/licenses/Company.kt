package com.lorberio.app.common.licenses

import com.squareup.moshi.JsonClass

import xc.g_2

/**
 * A company and its [Library]s.
 * @property name: Company's name.
 * @property libraries: The company's [Library]s.
 */
@JsonClass(generateAdapter = true)
data class Company(
    @g_2(name = "name") val name: String?,
    @g_2(name = "libraries") val libraries: List<Library>?
)
