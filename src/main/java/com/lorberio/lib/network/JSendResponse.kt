package com.lorberio.lib.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All fields default to null, so keys missing from the JSON leave them null.
 */
@JsonClass(generateAdapter = true)
internal class JSendResponse<T> {
    @Json(name = "data")
    var data: T? = null

    @Json(name = "message")
    var message: String? = null

    /** **status** indicates the request's processing status; *success* if it has been processed successfully. */
    @Json(name = "status")
    var status: String? = null
}
