/*
 * Serializable Moshi model of file details: a createdTz string, integer height and width, and a
 * timestamp; every property is nullable and starts null.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
class BasicFileData : Serializable {
    @Json(name = "createdTz")
    var createdTz: String? = null

    @Json(name ="height")
    var height: Int? = null

    @Json(name ="timestamp")
    var timestamp: Date? = null

    @Json(name ="width")
    var width: Int? = null
}
