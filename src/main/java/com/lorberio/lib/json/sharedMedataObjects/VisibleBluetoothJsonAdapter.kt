/*
 * Maps VisibleBluetooth to and from a JSON object with the keys mac and timestamp, using String
 * and Date adapters taken from the given Moshi at construction. fromJson fills locals while it
 * scans the object. It then builds a VisibleBluetooth() and assigns only the keys that were
 * present, so a missing key leaves its field null and a repeated key keeps its last value.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Date

class VisibleBluetoothJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VisibleBluetooth>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mac", "timestamp")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mac")

  /**
   * No Date conversion happens in this class; the Moshi instance must supply a Date adapter, and
   * this lookup throws during construction if it cannot.
   */
  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "timestamp")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("VisibleBluetooth").append(')') }

  override fun fromJson(reader: JsonReader): VisibleBluetooth {
    var mac0: String? = null
    var mac_set = false
    var timestamp0: Date? = null
    var timestamp_set = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mac0 = nullableStringAdapter.fromJson(reader)
          mac_set = true
        }
        1 -> {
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
    return VisibleBluetooth().apply {
      if (mac_set) this.mac = mac0
      if (timestamp_set) this.timestamp = timestamp0
    }
  }

  override fun toJson(writer: JsonWriter, value: VisibleBluetooth?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mac")
    nullableStringAdapter.toJson(writer, value.mac)

    writer.name("timestamp")
    nullableDateAdapter.toJson(writer, value.timestamp)

    writer.endObject()
  }
}
