/*
 * Converts LocationGranularity to and from a JSON object with the keys id, level, lat, lon and
 * text, and each key must be present and non-null. Reading walks the object key by key. Each known
 * key is matched by its index in options and handed to a delegate adapter for its type, and a
 * repeated key keeps its last value. The object is built only after the whole JSON object has been
 * consumed. Writing emits all five keys in a fixed order.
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
internal class LocationGranularityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LocationGranularity>() {
  /**
   * The index of each name here is the case number matched in fromJson, so reordering these names
   * means renumbering the cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "level", "lat",
      "lon", "text")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

  private val locationLevelAdapter: JsonAdapter<LocationLevel> =
      moshi.adapter(LocationLevel::class.java, emptySet(), "level")

  /**
   * Shared by lat and lon, which are both floats.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "lat")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  override fun toString(): String = "GeneratedJsonAdapter(LocationGranularity)"

  override fun fromJson(reader: JsonReader): LocationGranularity {
    var id: UUID? = null
    var level: LocationLevel? = null
    var lat: Float? = null
    var lon: Float? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here at once, while an absent key is caught only after the
        // object ends.
        0 -> id = uUIDAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        1 -> level = locationLevelAdapter.fromJson(reader) ?: throw unexpectedNull("level", "level",
            reader)
        2 -> lat = floatAdapter.fromJson(reader) ?: throw unexpectedNull("lat", "lat", reader)
        3 -> lon = floatAdapter.fromJson(reader) ?: throw unexpectedNull("lon", "lon", reader)
        4 -> text = stringAdapter.fromJson(reader) ?: throw unexpectedNull("text", "text", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each missing key throws, so a partial object, such as one lacking text, is rejected rather
    // than filled with defaults.
    return LocationGranularity(
        id = id ?: throw missingProperty("id", "id", reader),
        level = level ?: throw missingProperty("level", "level", reader),
        lat = lat ?: throw missingProperty("lat", "lat", reader),
        lon = lon ?: throw missingProperty("lon", "lon", reader),
        text = text ?: throw missingProperty("text", "text", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: LocationGranularity?) {
    // Null values are refused; a caller that may pass null must use the nullSafe wrapper that the
    // message names.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    uUIDAdapter.toJson(writer, value.id)
    writer.name("level")
    locationLevelAdapter.toJson(writer, value.level)
    writer.name("lat")
    floatAdapter.toJson(writer, value.lat)
    writer.name("lon")
    floatAdapter.toJson(writer, value.lon)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.endObject()
  }
}
