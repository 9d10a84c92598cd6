/*
 * Converts VisibleWifi to and from a JSON object with five keys. Three sub-adapters from the given
 * Moshi cover the field types: one String adapter for bssid and ssid, one Int adapter for freq and
 * level, and one Date adapter for timestamp. fromJson keeps a value and a set flag per key and
 * applies them to a new VisibleWifi() after endObject. toJson emits the five names in the same
 * order on every call.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Date

class VisibleWifiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VisibleWifi>() {
  /**
   * selectName returns the position in this list, so freq is 1 and timestamp is 4; reordering the
   * list without reordering the when branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bssid", "freq", "level", "ssid",
      "timestamp")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "bssid")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "freq")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "timestamp")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("VisibleWifi").append(')') }

  override fun fromJson(reader: JsonReader): VisibleWifi {
    var bssid0: String? = null
    var bssid_set = false
    var freq0: Int? = null
    var freq_set = false
    var level0: Int? = null
    var level_set = false
    var ssid0: String? = null
    var ssid_set = false
    var timestamp0: Date? = null
    var timestamp_set = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          bssid0 = nullableStringAdapter.fromJson(reader)
          bssid_set = true
        }
        1 -> {
          // A number outside the Int range, or one with a non-zero fractional part, makes the Int
          // adapter throw and ends the whole parse.
          freq0 = nullableIntAdapter.fromJson(reader)
          freq_set = true
        }
        2 -> {
          level0 = nullableIntAdapter.fromJson(reader)
          level_set = true
        }
        3 -> {
          ssid0 = nullableStringAdapter.fromJson(reader)
          ssid_set = true
        }
        4 -> {
          timestamp0 = nullableDateAdapter.fromJson(reader)
          timestamp_set = true
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VisibleWifi().apply {
      if (bssid_set) this.bssid = bssid0
      if (freq_set) this.freq = freq0
      if (level_set) this.level = level0
      if (ssid_set) this.ssid = ssid0
      if (timestamp_set) this.timestamp = timestamp0
    }
  }

  override fun toJson(writer: JsonWriter, value: VisibleWifi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bssid")
    nullableStringAdapter.toJson(writer, value.bssid)

    // A null freq is handed to the writer as a null value; whether the key is then written as null
    // or dropped depends on the writer's serializeNulls setting.
    writer.name("freq")
    nullableIntAdapter.toJson(writer, value.freq)

    writer.name("level")
    nullableIntAdapter.toJson(writer, value.level)

    writer.name("ssid")
    nullableStringAdapter.toJson(writer, value.ssid)

    writer.name("timestamp")
    nullableDateAdapter.toJson(writer, value.timestamp)

    writer.endObject()
  }
}
