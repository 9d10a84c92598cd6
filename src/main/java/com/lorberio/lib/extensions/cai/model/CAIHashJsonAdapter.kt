/*
 * Reads and writes CAIHash as a JSON object with six required keys: offset and length as ints,
 * name and value as strings, and preceedsXmp and preceedsJumbf as booleans. fromJson takes known
 * keys in whatever order they arrive, skips unknown ones, and builds the object only once the
 * closing brace is read, so a repeated key keeps its last value. toJson writes all six keys in
 * declaration order and throws on a null object.
 */
package com.lorberio.lib.extensions.cai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CAIHashJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CAIHash>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("offset", "length", "name", "value", "preceedsXmp", "preceedsJumbf")

  /**
   * One int adapter serves both offset and length, just as the string and boolean adapters below
   * each serve two fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offset")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "preceedsXmp")

  public override fun fromJson(reader: JsonReader): CAIHash {
    // Each local starts null so that absence can be detected after the loop. A JSON null for any
    // key throws at once, while a missing key throws only after the whole object has been read.
    var offset: Int? = null
    var length: Int? = null
    var name: String? = null
    var value: String? = null
    var preceedsXmp: Boolean? = null
    var preceedsJumbf: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
            reader)
        1 -> length = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length", "length",
            reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        // The error names the property value__ and the JSON key value.
        3 -> value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        4 -> preceedsXmp = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preceedsXmp",
            "preceedsXmp", reader)
        5 -> preceedsJumbf = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preceedsJumbf",
            "preceedsJumbf", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object holding the first five keys but not preceedsJumbf is read to its end,
    // then throws missingProperty for preceedsJumbf.
    return CAIHash(
        offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
        length = length ?: throw Util.missingProperty("length", "length", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        value = value ?: throw Util.missingProperty("value__", "value", reader),
        preceedsXmp = preceedsXmp ?: throw Util.missingProperty("preceedsXmp", "preceedsXmp",
            reader),
        preceedsJumbf = preceedsJumbf ?: throw Util.missingProperty("preceedsJumbf", "preceedsJumbf",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value`: CAIHash?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offset")
    intAdapter.toJson(writer, value.offset)
    writer.name("length")
    intAdapter.toJson(writer, value.length)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.name("preceedsXmp")
    booleanAdapter.toJson(writer, value.preceedsXmp)
    writer.name("preceedsJumbf")
    booleanAdapter.toJson(writer, value.preceedsJumbf)
    writer.endObject()
  }

  public override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("CAIHash").append(")")
  }
}
