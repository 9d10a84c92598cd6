/*
 * Converts OwnershipResponse to and from JSON. It hands each of the two list fields to a list
 * adapter that the Moshi instance supplies when this adapter is built. fromJson walks the object
 * one key at a time and builds the response only after endObject, so both lists must be present
 * and non-null or a JsonDataException is thrown. toJson writes both keys in a fixed order.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OwnershipResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OwnershipResponse>() {
  /**
   * Order here fixes the selectName results: 0 is ownedMedia and 1 is unownedMedia, so reordering
   * would break the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ownedMedia", "unownedMedia")

  private val listOfPermittedContentHashAdapter: JsonAdapter<List<PermittedContentHash>> =
    moshi.adapter(
      Types.newParameterizedType(List::class.java, PermittedContentHash::class.java),
      emptySet(),
      "ownedMedia"
    )

  private val listOfStringAdapter: JsonAdapter<List<String>> =
    moshi.adapter(
      Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(),
      "unownedMedia"
    )

  override fun toString(): String = "GeneratedJsonAdapter(OwnershipResponse)"

  override fun fromJson(reader: JsonReader): OwnershipResponse {
    var ownedMedia: List<PermittedContentHash>? = null
    var unownedMedia: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for either list fails at once instead of being treated as absent.
        0 -> ownedMedia = listOfPermittedContentHashAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("ownedMedia", "ownedMedia", reader)
        1 -> unownedMedia = listOfStringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("unownedMedia", "unownedMedia", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognised keys are consumed together with their values, so extra fields in the
          // payload are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OwnershipResponse(
      ownedMedia = ownedMedia ?: throw Util.missingProperty("ownedMedia", "ownedMedia", reader),
      unownedMedia = unownedMedia ?: throw Util.missingProperty("unownedMedia", "unownedMedia", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OwnershipResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ownedMedia")
    listOfPermittedContentHashAdapter.toJson(writer, value_.ownedMedia)
    writer.name("unownedMedia")
    listOfStringAdapter.toJson(writer, value_.unownedMedia)
    writer.endObject()
  }
}
