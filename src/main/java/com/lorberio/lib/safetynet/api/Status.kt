/*
 * Lists three states, each written to JSON as its own constant name.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.Json

enum class Status {
  @Json(name = "REFRESH_REQUIRED")
  REFRESH_REQUIRED,
  @Json(name = "KEY_MISSING")
  KEY_MISSING,
  @Json(name = "OKAY")
  OKAY
}
