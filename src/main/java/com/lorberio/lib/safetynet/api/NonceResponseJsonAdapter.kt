/*
 * Reads and writes NonceResponse as a JSON object whose only field is nonce. fromJson walks the
 * object, keeps the nonce and skips everything else. toJson emits just that one field.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NonceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<NonceResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("nonce")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nonce")

  override fun toString(): String = "GeneratedJsonAdapter(NonceResponse)"

  override fun fromJson(reader: JsonReader): NonceResponse {
    var nonce: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for nonce throws unexpectedNull at once. A repeated nonce key keeps its last
        // value.
        0 -> nonce = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nonce", "nonce",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here with nonce unset, as with {"other":1}, throws missingProperty.
    return NonceResponse(
        nonce = nonce ?: throw Util.missingProperty("nonce", "nonce", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: NonceResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nonce")
    stringAdapter.toJson(writer, value_.nonce)
    writer.endObject()
  }
}
