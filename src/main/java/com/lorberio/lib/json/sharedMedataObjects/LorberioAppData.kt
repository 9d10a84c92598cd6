/*
 * Holds a build number and gitHash, id and version strings, each nullable and mapped to a JSON key
 * of the same name.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable

@JsonClass(generateAdapter = true)
class LorberioAppData : Serializable {
    @Json(name = "build")
    var build: Int? = null

    @Json(name = "gitHash")
    var gitHash: String? = null

    @Json(name = "id")
    var id: String? = null

    @Json(name = "version")
    var version: String? = null
}
