/*
 * Declares the open, Serializable base for extension data, made of a name and a version.
 */
package com.lorberio.lib.extension.base.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class ExtensionModel(
    open val name: String,
    @Json(name = "version") open val version: String
) : Serializable
