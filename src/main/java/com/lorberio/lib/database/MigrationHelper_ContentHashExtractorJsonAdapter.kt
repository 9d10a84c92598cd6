/*
 * Converts between JSON objects and ContentHashExtractor by hand, reading only the contentHash key
 * and skipping every other key along with its value. fromJson builds a fresh instance after the
 * closing brace, and toJson writes the single contentHash entry through the nullable string
 * adapter taken from the Moshi instance passed in.
 */
package com.lorberio.lib.database

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MigrationHelper_ContentHashExtractorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MigrationHelper.ContentHashExtractor>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentHash")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "contentHash")

  public override fun fromJson(reader: JsonReader): MigrationHelper.ContentHashExtractor {
    var contentHash: String? = null
    // Tracks whether the key appeared, so an explicit JSON null can be told apart from an absent
    // key.
    var contentHash_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null still counts as set, so contentHash ends up null.
          contentHash = nullableStringAdapter.fromJson(reader)
          contentHash_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = MigrationHelper.ContentHashExtractor()
    // When the key was absent the field keeps the value the constructor gave it; e.g. {"other":1}
    // yields the default, null.
    result.contentHash = if (contentHash_set) contentHash else result.contentHash
    return result
  }

  public override fun toJson(writer: JsonWriter, `value`: MigrationHelper.ContentHashExtractor?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentHash")
    nullableStringAdapter.toJson(writer, value.contentHash)
    writer.endObject()
  }

  public override fun toString(): String = buildString(
      40) {
    append("GeneratedJsonAdapter(").append("MigrationHelper.ContentHashExtractor").append(")")
  }
}
