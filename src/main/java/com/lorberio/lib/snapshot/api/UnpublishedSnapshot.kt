/*
 * Pairs a snapshot id string with the reason it is unpublished; both are required.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnpublishedSnapshot(
	@Json(name = "id")
	val id: String,
	@Json(name = "reason")
	val reason: UnpublishedReason
)
