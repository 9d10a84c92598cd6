/*
 * Reads and writes PerceptualTile as a JSON object with the keys pHash, x and y. fromJson walks
 * the object once, routing each known key by its index in options to a local and marking it as
 * seen. After endObject it assigns only the seen values to a new PerceptualTile(), so an absent
 * key stays null and an explicit JSON null is also stored as null. toJson writes the keys in the
 * order pHash, x, y.
 */
package com.lorberio.lib.json.tiledPHash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PerceptualTileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PerceptualTile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("pHash", "x", "y")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pHash")

  /**
   * Serves both x and y; the "x" argument only labels Moshi's error if the lookup fails and does
   * not limit the adapter to x.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "x")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PerceptualTile").append(')') }

  override fun fromJson(reader: JsonReader): PerceptualTile {
    var pHash0: String? = null
    var pHash_set = false
    var x0: Int? = null
    var x_set = false
    var y0: Int? = null
    var y_set = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          pHash0 = nullableStringAdapter.fromJson(reader)
          pHash_set = true
        }
        1 -> {
          x0 = nullableIntAdapter.fromJson(reader)
          x_set = true
        }
        2 -> {
          y0 = nullableIntAdapter.fromJson(reader)
          y_set = true
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PerceptualTile().apply {
      if (pHash_set) this.pHash = pHash0
      if (x_set) this.x = x0
      if (y_set) this.y = y0
    }
  }

  override fun toJson(writer: JsonWriter, value: PerceptualTile?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pHash")
    nullableStringAdapter.toJson(writer, value.pHash)

    writer.name("x")
    nullableIntAdapter.toJson(writer, value.x)

    writer.name("y")
    nullableIntAdapter.toJson(writer, value.y)

    writer.endObject()
  }
}
