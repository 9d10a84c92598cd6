package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * TimeGranularity class used as part of a snapshot
 * @property id Identifier of this time entry
 * @property level Specifies the level of granularity for the time
 * @property timestamp The timestamp.
 */
@JsonClass(generateAdapter = true)
data class TimeGranularity(
    @Json(name = "id")
    var id: UUID,
    @Json(name = "level")
    var level: TimeLevel,
    @Json(name = "timestamp")
    var timestamp: String
)
