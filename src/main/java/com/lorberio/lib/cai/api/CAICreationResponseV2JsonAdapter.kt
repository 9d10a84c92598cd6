/*
 * Converts CAICreationResponseV2 to and from JSON with Moshi, in the same way as the v1 response
 * adapter but with a third key. fromJson reads one object, mapping each key to its position in
 * options (0 jumbfs, 1 xmp, 2 thumbnailSegments) and skipping unknown keys. Each thumbnailSegments
 * element goes to Moshi's adapter for ThumbnailSegment. All three properties are required, so a
 * missing or null one throws instead of yielding an object.
 */
package com.lorberio.lib.cai.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CAICreationResponseV2JsonAdapter(moshi: Moshi) : JsonAdapter<CAICreationResponseV2>() {
  private val options: JsonReader.Options = JsonReader.Options.of("jumbfs", "xmp",
      "thumbnailSegments")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "jumbfs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "xmp")

  /**
   * Resolved from the Moshi instance when this adapter is constructed, so a ThumbnailSegment
   * adapter must be available then. An empty JSON array yields an empty list, which passes the
   * non-null check.
   */
  private val listOfThumbnailSegmentAdapter: JsonAdapter<List<ThumbnailSegment>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ThumbnailSegment::class.java),
      emptySet(), "thumbnailSegments")

  override fun toString(): String = "GeneratedJsonAdapter(CAICreationResponseV2)"

  override fun fromJson(reader: JsonReader): CAICreationResponseV2 {
    var jumbfs: List<String>? = null
    var xmp: String? = null
    var thumbnailSegments: List<ThumbnailSegment>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> jumbfs = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jumbfs",
            "jumbfs", reader)
        1 -> xmp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xmp", "xmp", reader)
        // Only an explicit null for the whole list is rejected here.
        2 -> thumbnailSegments = listOfThumbnailSegmentAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("thumbnailSegments", "thumbnailSegments", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are evaluated in order, so when several keys are missing, the exception names the
    // first absent one among jumbfs, xmp and thumbnailSegments.
    return CAICreationResponseV2(
        jumbfs = jumbfs ?: throw Util.missingProperty("jumbfs", "jumbfs", reader),
        xmp = xmp ?: throw Util.missingProperty("xmp", "xmp", reader),
        thumbnailSegments = thumbnailSegments ?: throw Util.missingProperty("thumbnailSegments",
            "thumbnailSegments", reader)
    )
  }

  /**
   * Keys are written in the order fromJson lists them; unknown keys skipped on reading are not
   * reproduced.
   */
  override fun toJson(writer: JsonWriter, value_: CAICreationResponseV2?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("jumbfs")
    listOfStringAdapter.toJson(writer, value_.jumbfs)
    writer.name("xmp")
    stringAdapter.toJson(writer, value_.xmp)
    writer.name("thumbnailSegments")
    listOfThumbnailSegmentAdapter.toJson(writer, value_.thumbnailSegments)
    writer.endObject()
  }
}
