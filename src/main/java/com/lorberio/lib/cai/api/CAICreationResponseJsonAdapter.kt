/*
 * Converts CAICreationResponse to and from JSON with Moshi. fromJson reads one object, matching
 * keys by position in options (0 jumbfs, 1 xmp) and skipping any other key together with its
 * value. toJson writes the two keys back in the same order. Both properties are required, so
 * parsing throws instead of returning a partial object.
 */
package com.lorberio.lib.cai.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CAICreationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CAICreationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("jumbfs", "xmp")

  /**
   * Built from the parameterized List<String> type, so the list adapter reads each element as a
   * string.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "jumbfs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "xmp")

  override fun toString(): String = "GeneratedJsonAdapter(CAICreationResponse)"

  override fun fromJson(reader: JsonReader): CAICreationResponse {
    var jumbfs: List<String>? = null
    var xmp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with JSON null fails here with unexpectedNull; a key that never appears is
        // caught after the loop with missingProperty.
        0 -> jumbfs = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jumbfs",
            "jumbfs", reader)
        1 -> xmp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xmp", "xmp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No default-applying constructor is needed, since neither property has a default.
    return CAICreationResponse(
        jumbfs = jumbfs ?: throw Util.missingProperty("jumbfs", "jumbfs", reader),
        xmp = xmp ?: throw Util.missingProperty("xmp", "xmp", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CAICreationResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("jumbfs")
    listOfStringAdapter.toJson(writer, value_.jumbfs)
    writer.name("xmp")
    stringAdapter.toJson(writer, value_.xmp)
    writer.endObject()
  }
}
