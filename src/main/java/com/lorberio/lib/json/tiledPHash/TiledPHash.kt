/*
 * Data class of a contentHash string and a PerceptualTile list, both defaulting to null; equals
 * and hashCode use both properties.
 */
package com.lorberio.lib.json.tiledPHash

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TiledPHash(
  @Json(name = "contentHash") var contentHash: String? = null,
  @Json(name = "perceptualTiles") var perceptualTiles: List<PerceptualTile>? = null
) : Serializable
