/*
 * Mutable, serializable record of a pHash string with integer x and y, all null until assigned.
 */
package com.lorberio.lib.json.tiledPHash

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
class PerceptualTile : Serializable{
  @Json(name = "pHash") var pHash: String? = null
  @Json(name = "x") var x: Int? = null
  @Json(name = "y") var y: Int? = null
}
