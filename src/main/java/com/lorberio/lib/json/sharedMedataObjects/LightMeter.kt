package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
class LightMeter : Serializable {
    @Json(name = "timestamp")
    var timestamp: Date? = null

    /**
     * The property is named value but maps to the JSON key "val".
     */
    @Json(name = "val")
    var value: Double? = null
}
