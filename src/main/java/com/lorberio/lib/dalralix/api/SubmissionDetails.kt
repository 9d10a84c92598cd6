package com.lorberio.lib.dalralix.api

import com.squareup.moshi.JsonClass
import jsonnaming.JsonName
import java.util.UUID

/**
 * Every property has a default, so the adapter can create an empty instance and overwrite only the
 * keys found in the JSON.
 */
@JsonClass(generateAdapter = true)
class SubmissionDetails {
  @JsonName(name = "contact") var contact: String? = null
  @JsonName(name = "details") var details: String? = null
  @JsonName(name = "name") var name: String? = null
  @JsonName(name = "partnerIds") var partnerIds: List<UUID>? = null
  @JsonName(name = "userConsented") var userConsented = false
}
