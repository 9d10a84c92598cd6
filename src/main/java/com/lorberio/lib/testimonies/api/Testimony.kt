/*
 * Testimony record returned by the create and content-hash lookup calls. id and shortLink are
 * required, while the location and time references and the granularity lists default to null when
 * absent.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class Testimony(
  @Json(name = "id")
  val id: UUID,
  @Json(name = "shortLink")
  val shortLink: String,
  @Json(name = "locationId")
  val locationId: UUID? = null,
  @Json(name = "timeFormatId")
  val timeFormatId: UUID? = null,
  @Json(name = "locations")
  val locations: List<LocationGranularity>? = null,
  @Json(name = "timeFormats")
  val timeFormats: List<TimeGranularity>? = null
)
