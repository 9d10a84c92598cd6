/*
 * Maps GranularityResponse to and from a JSON object with two required list keys, each handled by
 * a parameterized list adapter from Moshi. Reading collects values into nullable locals, skips
 * unknown keys, and then checks that both keys were present. Writing emits "locations" and then
 * "timeFormats".
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

public class GranularityResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GranularityResponse>() {
  /**
   * selectName returns 0 for locations, 1 for timeFormats and -1 otherwise, so this order must
   * match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("locations", "timeFormats")

  /**
   * Types.newParameterizedType supplies the element type, so Moshi builds a list adapter for
   * LocationGranularity elements.
   */
  private val listOfLocationGranularityAdapter: JsonAdapter<List<LocationGranularity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      LocationGranularity::class.java), emptySet(), "locations")

  private val listOfTimeGranularityAdapter: JsonAdapter<List<TimeGranularity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimeGranularity::class.java),
      emptySet(), "timeFormats")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GranularityResponse").append(')') }

  public override fun fromJson(reader: JsonReader): GranularityResponse {
    var locations: List<LocationGranularity>? = null
    var timeFormats: List<TimeGranularity>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key given twice keeps its last value. A null list fails immediately instead of
        // becoming empty.
        0 -> locations = listOfLocationGranularityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locations", "locations", reader)
        1 -> timeFormats = listOfTimeGranularityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeFormats", "timeFormats", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input {"locations": []} this throws for timeFormats, because an absent key leaves its
    // local null.
    return GranularityResponse(
        locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
        timeFormats = timeFormats ?: throw Util.missingProperty("timeFormats", "timeFormats",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: GranularityResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locations")
    listOfLocationGranularityAdapter.toJson(writer, value.locations)
    writer.name("timeFormats")
    listOfTimeGranularityAdapter.toJson(writer, value.timeFormats)
    writer.endObject()
  }
}
