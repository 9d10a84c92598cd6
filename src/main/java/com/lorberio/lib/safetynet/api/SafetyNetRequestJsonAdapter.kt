/*
 * Serializes SafetyNetRequest as a JSON object holding the single safetyNetToken field. fromJson
 * collects the token while skipping unknown names, then requires that it was seen. toJson writes
 * it through the String adapter that Moshi supplied when this adapter was built.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SafetyNetRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SafetyNetRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("safetyNetToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "safetyNetToken")

  override fun toString(): String = "GeneratedJsonAdapter(SafetyNetRequest)"

  override fun fromJson(reader: JsonReader): SafetyNetRequest {
    var safetyNetToken: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Only index 0 from options maps to a field. Any other key falls to -1 and is skipped,
        // value included.
        0 ->
            safetyNetToken = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("safetyNetToken", "safetyNetToken", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both a missing key and a null value are errors: missingProperty fires here, and
    // unexpectedNull fires in the loop.
    return SafetyNetRequest(
        safetyNetToken = safetyNetToken ?: throw
            Util.missingProperty("safetyNetToken", "safetyNetToken", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SafetyNetRequest?) {
    // A null request cannot be written unless this adapter is wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("safetyNetToken")
    stringAdapter.toJson(writer, value_.safetyNetToken)
    writer.endObject()
  }
}
