/*
 * Metadata sent as the json part of the multipart create call; only locationId may be null.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class TestimonyCreation(
  @Json(name = "contentHash")
  val contentHash: String,
  @Json(name = "locationId")
  val locationId: UUID?,
  @Json(name = "timestampId")
  val timestampId: UUID
)
