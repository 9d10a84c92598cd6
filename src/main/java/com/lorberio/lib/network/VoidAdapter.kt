/*
 * Moshi adapter for Void values: reading accepts only a JSON null, since nextNull throws
 * otherwise, and writing always emits null.
 */
package com.lorberio.lib.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

internal class VoidAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): Void? {
        return reader.nextNull()
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: Void?) {
        writer.nullValue()
    }

}
