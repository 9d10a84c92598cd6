package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonClass
import xc.g_2
import java.util.UUID

/**
 * Both fields are required. Parsing throws if either is missing or null.
 */
@JsonClass(generateAdapter = true)
data class UnpublishedTestimony(
    @g_2(name = "id") val id: UUID,
    @g_2(name = "reason") val reason: String
)
