/*
 * Converts DeviceRegistration to and from a JSON object with Moshi's streaming reader and writer.
 * fromJson puts each known field into a nullable local and builds the object only after the
 * closing brace, so the order of fields in the input does not matter. toJson writes the three
 * fields in a fixed order. Both directions use delegate adapters that are looked up once from the
 * Moshi instance when this adapter is built.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeviceRegistrationJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceRegistration>() {
  /**
   * selectName returns a name's index in this list, so the branches 0, 1 and 2 in fromJson depend
   * on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("certificateChain",
      "hardwareBacked", "strongBoxAvailable")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "certificateChain")

  /**
   * This one adapter serves both hardwareBacked and strongBoxAvailable, even though it is
   * requested under the hardwareBacked name.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hardwareBacked")

  override fun toString(): String = "GeneratedJsonAdapter(DeviceRegistration)"

  override fun fromJson(reader: JsonReader): DeviceRegistration {
    var certificateChain: List<String>? = null
    var hardwareBacked: Boolean? = null
    var strongBoxAvailable: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null for any known field throws at once. An unknown name is skipped together with
      // its value. If a name appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 ->
            certificateChain = listOfStringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("certificateChain", "certificateChain", reader)
        1 ->
            hardwareBacked = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("hardwareBacked", "hardwareBacked", reader)
        2 ->
            strongBoxAvailable = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("strongBoxAvailable", "strongBoxAvailable", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the input is still null here, so missingProperty is thrown; for example
    // {"hardwareBacked":true} fails on certificateChain.
    return DeviceRegistration(
        certificateChain = certificateChain ?: throw
            Util.missingProperty("certificateChain", "certificateChain", reader),
        hardwareBacked = hardwareBacked ?: throw
            Util.missingProperty("hardwareBacked", "hardwareBacked", reader),
        strongBoxAvailable = strongBoxAvailable ?: throw
            Util.missingProperty("strongBoxAvailable", "strongBoxAvailable", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DeviceRegistration?) {
    // Only non-null values are accepted; nullSafe() wraps this adapter so that nulls are written
    // instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("certificateChain")
    listOfStringAdapter.toJson(writer, value_.certificateChain)
    writer.name("hardwareBacked")
    booleanAdapter.toJson(writer, value_.hardwareBacked)
    writer.name("strongBoxAvailable")
    booleanAdapter.toJson(writer, value_.strongBoxAvailable)
    writer.endObject()
  }
}
