/*
 * Records a timestamp, defaulting to construction time, and an optional syncPending flag.
 */
package com.lorberio.lib.json.integrities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Heartbeat(
    @Json(name = "timestamp") val timestamp: Date = Date(),
    @Json(name = "syncPending") val syncPending: Boolean? = null
)
