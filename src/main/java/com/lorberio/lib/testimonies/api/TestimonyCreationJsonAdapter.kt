/*
 * Converts TestimonyCreation to and from JSON, reading keys in any order and skipping unknown
 * ones. contentHash and timestampId must be present and non-null. locationId may be null or
 * absent, and both cases yield null. Writing emits the three keys in the order contentHash,
 * locationId, timestampId.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import java.util.UUID

/**
 * ```kotlin
 * // GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
internal class TestimonyCreationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TestimonyCreation>() {
  /**
   * Positions here are the case numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentHash", "locationId",
      "timestampId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentHash")

  /**
   * Same UUID type as uUIDAdapter, but declared nullable so a JSON null for locationId passes
   * through instead of throwing.
   */
  private val nullableUUIDAdapter: JsonAdapter<UUID?> = moshi.adapter(UUID::class.java, emptySet(),
      "locationId")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
      "timestampId")

  override fun toString(): String = "GeneratedJsonAdapter(TestimonyCreation)"

  override fun fromJson(reader: JsonReader): TestimonyCreation {
    var contentHash: String? = null
    var locationId: UUID? = null
    var timestampId: UUID? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentHash = stringAdapter.fromJson(reader) ?: throw unexpectedNull("contentHash",
            "contentHash", reader)
        // There is no null check and no missing check, so locationId stays null if the key is
        // absent or its value is null.
        1 -> locationId = nullableUUIDAdapter.fromJson(reader)
        2 -> timestampId = uUIDAdapter.fromJson(reader) ?: throw unexpectedNull("timestampId",
            "timestampId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TestimonyCreation(
        contentHash = contentHash ?: throw missingProperty("contentHash", "contentHash", reader),
        locationId = locationId,
        timestampId = timestampId ?: throw missingProperty("timestampId", "timestampId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TestimonyCreation?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentHash")
    stringAdapter.toJson(writer, value.contentHash)
    writer.name("locationId")
    // With a null locationId, Moshi's writer either writes a JSON null or drops the key, depending
    // on its serializeNulls setting.
    nullableUUIDAdapter.toJson(writer, value.locationId)
    writer.name("timestampId")
    uUIDAdapter.toJson(writer, value.timestampId)
    writer.endObject()
  }
}
