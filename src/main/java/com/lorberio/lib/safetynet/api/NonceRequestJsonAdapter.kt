/*
 * Reads and writes NonceRequest as a one-field JSON object through Moshi's streaming API. The
 * value itself goes through the String adapter that is obtained from Moshi at construction. Names
 * other than publicKey are dropped on read.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NonceRequestJsonAdapter(moshi: Moshi) : JsonAdapter<NonceRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("publicKey")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "publicKey")

  override fun toString(): String = "GeneratedJsonAdapter(NonceRequest)"

  override fun fromJson(reader: JsonReader): NonceRequest {
    var publicKey: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is publicKey in options. Any other name is skipped along with its value, so extra
      // fields are tolerated.
      when (reader.selectName(options)) {
        0 ->
            publicKey = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("publicKey", "publicKey", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without publicKey, such as {}, leaves the local null and throws missingProperty. A
    // publicKey of null fails earlier, with unexpectedNull.
    return NonceRequest(
        publicKey = publicKey ?: throw Util.missingProperty("publicKey", "publicKey", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: NonceRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("publicKey")
    stringAdapter.toJson(writer, value_.publicKey)
    writer.endObject()
  }
}
