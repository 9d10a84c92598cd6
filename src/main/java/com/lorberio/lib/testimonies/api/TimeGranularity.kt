package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonClass
import xc.g_2
import java.util.UUID

/**
 * All three fields are non-null, so parsing rejects objects missing any.
 */
@JsonClass(generateAdapter = true)
data class TimeGranularity(
    @g_2(name = "id") var id: UUID,
    @g_2(name = "level") var level: TimeLevel,
    @g_2(name = "timestamp") var timestamp: String
)
