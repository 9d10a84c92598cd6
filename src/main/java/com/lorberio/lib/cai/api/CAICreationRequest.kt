package com.lorberio.lib.cai.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CAICreationRequest(
    @Json(name = "contentHash") val contentHash: String,
    @Json(name = "copyright") val copyright: String? = null,
    @Json(name = "filename") val fileName: String
)
