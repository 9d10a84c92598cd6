/*
 * Holds a submission's fields as mutable properties with initial values, mapped by Moshi to
 * same-named JSON keys.
 */
package com.lorberio.lib.dalralix.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json
import java.util.UUID

@JsonClass(generateAdapter = true)
class SubmissionDetails {
  @Json(name = "contact") var contact: String? = null
  @Json(name = "details") var details: String? = null
  @Json(name = "name") var name: String? = null
  @Json(name = "partnerIds") var partnerIds: List<UUID>? = null
  @Json(name = "userConsented") var userConsented = false
}
