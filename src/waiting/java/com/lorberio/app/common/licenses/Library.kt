package com.lorberio.app.common.licenses

import com.squareup.moshi.JsonClass

import xc.g_2

/**
 * Defines common attributes of a **library**.
 * @property name: Library's name.
 * @property license: License's name.
 */
@JsonClass(generateAdapter = true)
data class Library(
    @g_2(name = "name") val name: String?,
    @g_2(name = "license") var license: String?
)
