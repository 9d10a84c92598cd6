package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import xc.g_2

/**
 * Fields default to null; the adapter builds instances through this no-argument constructor.
 */
@JsonClass(generateAdapter = true)
class BasicFileData : Serializable {
    @g_2(name = "createdTz")
    var createdTz: String? = null

    @g_2(name ="height")
    var height: Int? = null

    @g_2(name ="timestamp")
    var timestamp: Date? = null

    @g_2(name ="width")
    var width: Int? = null
}
