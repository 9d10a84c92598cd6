/*
 * Describes a CAI extension payload, with a thumbnail hash, a thumbnail assertion length and a
 * list of CAIHash entries. The name is transient and defaults to CAI, version defaults to 0.0.1,
 * and both are passed up to ExtensionModel.
 */
package com.lorberio.lib.extensions.cai.model

import com.lorberio.lib.extension.base.model.ExtensionModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CAIExtensionModel(
    @Transient override val name: String = "CAI",
    @Json(name = "version") override val version: String = "0.0.1",
    @Json(name = "thumbnailHash") val thumbnailHash: String,
    @Json(name = "thumbnailAssertionLength") val thumbnailAssertionLength: Int,
    @Json(name = "hashes") val hashes: List<CAIHash>,
) : ExtensionModel(
        name,
        version,
    )
