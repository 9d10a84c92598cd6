/*
 * Turns a JSON object with contentHash and perceptualTiles into a TiledPHash and back. It
 * delegates the list to a Moshi adapter for List<PerceptualTile>, which handles each tile element.
 * TiledPHash takes its values through constructor parameters with defaults. For that reason,
 * fromJson records which keys appeared in a bit mask and uses it to choose between the plain
 * constructor and the defaults-aware one.
 */
package com.lorberio.lib.json.tiledPHash

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

class TiledPHashJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TiledPHash>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentHash", "perceptualTiles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "contentHash")

  private val nullableListOfPerceptualTileAdapter: JsonAdapter<List<PerceptualTile>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PerceptualTile::class.java),
      emptySet(), "perceptualTiles")

  @Volatile
  private var constructorRef: Constructor<TiledPHash>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TiledPHash").append(')') }

  override fun fromJson(reader: JsonReader): TiledPHash {
    var contentHash0: String? = null
    var perceptualTiles0: List<PerceptualTile>? = null
    // Starts with every bit set. Bit 0 is cleared when contentHash is read and bit 1 when
    // perceptualTiles is read, so a bit still set marks a parameter that should take its default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          contentHash0 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          perceptualTiles0 = nullableListOfPerceptualTileAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared. Example: JSON with only contentHash leaves
    // 0xfffffffe, so the else branch runs and perceptualTiles gets its default of null.
    @Suppress("DEPRECATION")
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      TiledPHash(
        contentHash = contentHash0,
        perceptualTiles = perceptualTiles0
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          TiledPHash::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
          .also { this.constructorRef = it }
      localConstructor.newInstance(
        contentHash0,
        perceptualTiles0,
        mask0,
        null // DefaultConstructorMarker
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TiledPHash?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentHash")
    nullableStringAdapter.toJson(writer, value.contentHash)

    writer.name("perceptualTiles")
    nullableListOfPerceptualTileAdapter.toJson(writer, value.perceptualTiles)

    writer.endObject()
  }
}
