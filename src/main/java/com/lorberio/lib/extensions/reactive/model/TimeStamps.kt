/*
 * Holds three nullable Dates serialized under the keys createdAt, processedAt and modifiedAt, each
 * defaulting to null so any of them may be absent.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class TimeStamps (
    @Json(name = "createdAt")
    var fileCreated: Date? = null,
    @Json(name = "processedAt")
    var fileProcessed: Date? = null,
    @Json(name = "modifiedAt")
    var fileModified: Date? = null
)
