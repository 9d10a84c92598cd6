/*
 * Holds a nullable name and a nullable list of sub-atom strings, mapped to JSON keys name and
 * subatoms.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MpegAtom(
    @Json(name = "name")
    var name: String? = null,

    @Json(name = "subatoms")
    var subAtoms: MutableList<String>? = null
)
