/*
 * Pairs an id with a TimeLevel and a timestamp string, stored under the JSON keys id, level and
 * timestamp.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.util.UUID

@JsonClass(generateAdapter = true)
data class TimeGranularity(
    @Json(name = "id") var id: UUID,
    @Json(name = "level") var level: TimeLevel,
    @Json(name = "timestamp") var timestamp: String
)
