/*
 * Response body holding an optional list of unpublished snapshots and a required server timestamp
 * string.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnpublishedResponse(
	@Json(name = "snapshots")
	var snapshots: List<UnpublishedSnapshot>? = null,
	@Json(name = "serverTimestamp")
	val serverTimestamp: String
)
