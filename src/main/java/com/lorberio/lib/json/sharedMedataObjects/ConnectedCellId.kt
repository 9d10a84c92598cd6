package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import xc.g_2

/**
 * All four fields are nullable; id is a Long, while lac and mccMnc are Ints.
 */
@JsonClass(generateAdapter = true)
class ConnectedCellId : Serializable {
    @g_2(name = "id")
    var id: Long? = null

    @g_2(name ="lac")
    var lac: Int? = null

    @g_2(name ="mccMnc")
    var mccMnc: Int? = null

    @g_2(name ="timestamp")
    var timestamp: Date? = null
}
