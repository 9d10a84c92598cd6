package com.lorberio.lib.safetynet.api

import jsonname.Json

enum class Status {
  @Json(name = "REFRESH_REQUIRED")
  REFRESH_REQUIRED,
  @Json(name = "KEY_MISSING")
  KEY_MISSING,
  @Json(name = "OKAY")
  OKAY
}
