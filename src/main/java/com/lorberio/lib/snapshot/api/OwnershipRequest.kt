package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonClass
import xc.g_2

/**
 * contentHashes is required; an empty list is still written as an empty array.
 */
@JsonClass(generateAdapter = true)
data class OwnershipRequest(@g_2(name = "contentHashes") val contentHashes: List<String>)
