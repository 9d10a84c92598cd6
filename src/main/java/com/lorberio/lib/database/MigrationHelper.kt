/*
 * Declares a Moshi-mapped holder that picks only the nullable contentHash field out of JSON.
 */
package com.lorberio.lib.database

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class MigrationHelper {
    @JsonClass(generateAdapter = true)
    class ContentHashExtractor {
        @Json(name = "contentHash")
        var contentHash: String? = null
    }
}
