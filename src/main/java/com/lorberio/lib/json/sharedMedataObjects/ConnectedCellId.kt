/*
 * Serializable Moshi model of a cell identity: a Long id, integer lac and mccMnc, and a timestamp;
 * all are nullable and initially null.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
class ConnectedCellId : Serializable {
    @Json(name = "id")
    var id: Long? = null

    @Json(name ="lac")
    var lac: Int? = null

    @Json(name ="mccMnc")
    var mccMnc: Int? = null

    @Json(name ="timestamp")
    var timestamp: Date? = null
}
