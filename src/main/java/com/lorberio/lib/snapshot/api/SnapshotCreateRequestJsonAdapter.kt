/*
 * Converts SnapshotCreateRequest to and from JSON, using a string adapter for contentHash and one
 * shared UUID adapter for both ids. fromJson collects each recognised key into a nullable local
 * and skips unknown keys. It builds the request only after the closing brace, so the key order in
 * the input does not matter. All three fields are required, and a missing key or an explicit null
 * throws a JsonDataException naming the field. toJson writes the three keys in declaration order.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class SnapshotCreateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SnapshotCreateRequest>() {
  private val options: JsonReader.Options =
    JsonReader.Options.of("contentHash", "locationId", "timestampId")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "contentHash")

  /**
   * Serves both locationId and timestampId, so both ids are read and written in the same UUID text
   * format.
   */
  private val uUIDAdapter: JsonAdapter<UUID> =
    moshi.adapter(UUID::class.java, emptySet(), "locationId")

  override fun toString(): String = "GeneratedJsonAdapter(SnapshotCreateRequest)"

  override fun fromJson(reader: JsonReader): SnapshotCreateRequest {
    var contentHash: String? = null
    var locationId: UUID? = null
    var timestampId: UUID? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentHash = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("contentHash", "contentHash", reader)
        1 -> locationId = uUIDAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("locationId", "locationId", reader)
        2 -> timestampId = uUIDAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("timestampId", "timestampId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in argument order, so when several keys are absent the error names the first:
    // contentHash, then locationId, then timestampId.
    return SnapshotCreateRequest(
      contentHash = contentHash ?: throw Util.missingProperty("contentHash", "contentHash", reader),
      locationId = locationId ?: throw Util.missingProperty("locationId", "locationId", reader),
      timestampId = timestampId ?: throw Util.missingProperty("timestampId", "timestampId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SnapshotCreateRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentHash")
    stringAdapter.toJson(writer, value_.contentHash)
    writer.name("locationId")
    uUIDAdapter.toJson(writer, value_.locationId)
    writer.name("timestampId")
    uUIDAdapter.toJson(writer, value_.timestampId)
    writer.endObject()
  }
}
