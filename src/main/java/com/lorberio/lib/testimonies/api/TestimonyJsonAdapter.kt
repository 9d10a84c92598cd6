/*
 * Converts Testimony to and from JSON, with id and shortLink required and four optional fields
 * that take the data class defaults when absent. fromJson records in a bit mask which optional
 * keys appeared. If all four appeared it calls the normal constructor. Otherwise it calls the
 * defaults-aware constructor through reflection and caches that constructor in constructorRef for
 * later calls. toJson writes all six keys in a fixed order, including null ones.
 */
package com.lorberio.lib.testimonies.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import java.lang.reflect.Constructor
import java.util.UUID

/**
 * ```kotlin
 * // GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
internal class TestimonyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Testimony>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "shortLink", "locationId",
      "timeFormatId", "locations", "timeFormats")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "shortLink")

  private val nullableUUIDAdapter: JsonAdapter<UUID?> = moshi.adapter(UUID::class.java, emptySet(),
      "locationId")

  private val nullableListOfLocationGranularityAdapter: JsonAdapter<List<LocationGranularity>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      LocationGranularity::class.java), emptySet(), "locations")

  private val nullableListOfTimeGranularityAdapter: JsonAdapter<List<TimeGranularity>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimeGranularity::class.java),
      emptySet(), "timeFormats")

  override fun toString(): String = "GeneratedJsonAdapter(Testimony)"

  /**
   * Looked up lazily on the first object that lacks an optional key. It is volatile so other
   * threads see the cached constructor, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Testimony>? = null

  override fun fromJson(reader: JsonReader): Testimony {
    var id: UUID? = null
    var shortLink: String? = null
    var locationId: UUID? = null
    var timeFormatId: UUID? = null
    var locations: List<LocationGranularity>? = null
    var timeFormats: List<TimeGranularity>? = null
    // All bits start set. Bits 2 to 5 stand for locationId, timeFormatId, locations and
    // timeFormats, matching their parameter positions, and each bit is cleared when its key is
    // read, even when the value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = uUIDAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        1 -> shortLink = stringAdapter.fromJson(reader) ?: throw unexpectedNull("shortLink",
            "shortLink", reader)
        2 -> {
          locationId = nullableUUIDAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          timeFormatId = nullableUUIDAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          locations = nullableListOfLocationGranularityAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          timeFormats = nullableListOfTimeGranularityAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 is the start value with exactly bits 2 to 5 cleared, meaning every optional key
    // was present. For example, JSON holding only id, shortLink and locationId leaves mask0 at
    // 0xfffffffb, so the else branch runs.
    if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Testimony(
          id = id ?: throw missingProperty("id", "id", reader),
          shortLink = shortLink ?: throw missingProperty("shortLink", "shortLink", reader),
          locationId = locationId,
          timeFormatId = timeFormatId,
          locations = locations,
          timeFormats = timeFormats
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Testimony> = this.constructorRef ?:
          Testimony::class.java.getDeclaredConstructor(UUID::class.java, String::class.java,
          UUID::class.java, UUID::class.java, List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The mask's set bits tell the constructor which parameters take their declared defaults. In
      // the example above, bits 3, 4 and 5 are set, so timeFormatId, locations and timeFormats
      // default to null. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id ?: throw missingProperty("id", "id", reader),
          shortLink ?: throw missingProperty("shortLink", "shortLink", reader),
          locationId,
          timeFormatId,
          locations,
          timeFormats,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Testimony?) {
    // Fails on a null value instead of writing JSON null; wrap this adapter with nullSafe to allow
    // null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    uUIDAdapter.toJson(writer, value.id)
    writer.name("shortLink")
    stringAdapter.toJson(writer, value.shortLink)
    writer.name("locationId")
    // Optional fields are written even when null; whether those nulls reach the output depends on
    // the writer's serializeNulls setting.
    nullableUUIDAdapter.toJson(writer, value.locationId)
    writer.name("timeFormatId")
    nullableUUIDAdapter.toJson(writer, value.timeFormatId)
    writer.name("locations")
    nullableListOfLocationGranularityAdapter.toJson(writer, value.locations)
    writer.name("timeFormats")
    nullableListOfTimeGranularityAdapter.toJson(writer, value.timeFormats)
    writer.endObject()
  }
}
