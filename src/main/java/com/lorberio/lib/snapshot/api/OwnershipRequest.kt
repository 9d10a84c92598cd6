/*
 * A Moshi-mapped object holding one required list of content hash strings under the key
 * contentHashes.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class OwnershipRequest(@Json(name = "contentHashes") val contentHashes: List<String>)
