/*
 * Moshi adapter that maps JSON strings to UUIDs; UUID.fromString throws on null or malformed text.
 */
package com.lorberio.lib.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.util.UUID

internal class UUIDAdapter {

    @FromJson
    fun fromJson(json: String?): UUID? {
        return UUID.fromString(json)
    }

    @ToJson
    fun toJson(uuid: UUID): String? {
        return uuid.toString()
    }

}
