/*
 * Converts ThumbnailSegment to and from JSON with Moshi. fromJson reads one object, mapping index,
 * start and length to positions 0, 1 and 2 of options and skipping other keys. It builds the
 * segment only if all three were present and non-null. toJson writes them back in that order.
 */
package com.lorberio.lib.cai.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ThumbnailSegmentJsonAdapter(moshi: Moshi) : JsonAdapter<ThumbnailSegment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("index", "start", "length")

  /**
   * One Int adapter serves all three fields, since they share the type and carry no qualifier
   * annotations.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "index")

  override fun toString(): String = "GeneratedJsonAdapter(ThumbnailSegment)"

  override fun fromJson(reader: JsonReader): ThumbnailSegment {
    var index: Int? = null
    var start: Int? = null
    var length: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Moshi's int reading accepts only whole numbers within Int range: 2.0 is read as 2, while
        // 2.5 or 3000000000 throws.
        0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
            reader)
        1 -> start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start",
            reader)
        2 -> length = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length", "length",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Nullable locals instead of a 0 default tell a missing key apart from a real 0; for example,
    // {"index":0,"start":0} throws missingProperty for length.
    return ThumbnailSegment(
        index = index ?: throw Util.missingProperty("index", "index", reader),
        start = start ?: throw Util.missingProperty("start", "start", reader),
        length = length ?: throw Util.missingProperty("length", "length", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ThumbnailSegment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("index")
    intAdapter.toJson(writer, value_.index)
    writer.name("start")
    intAdapter.toJson(writer, value_.start)
    writer.name("length")
    intAdapter.toJson(writer, value_.length)
    writer.endObject()
  }
}
