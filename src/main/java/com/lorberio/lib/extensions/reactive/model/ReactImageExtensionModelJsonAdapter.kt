/*
 * Converts ReactImageExtensionModel to and from JSON, sharing one Moshi adapter among all fields
 * of the same type. fromJson reads keys in any order, skips unknown ones and notes each key seen
 * in a bit mask. If all nine keys appeared, it calls the constructor directly; otherwise it passes
 * the mask to a defaulting constructor found by reflection and cached in constructorRef. The name
 * property has no key, so it always takes its default. toJson writes the nine keys in a fixed
 * order.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReactImageExtensionModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReactImageExtensionModel>() {
  /**
   * Each key's index here picks a when branch below; version is index 0 but uses bit 1 of the
   * mask, because bit 0 belongs to name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "segments", "app1",
      "timestamps", "endianness", "osVersion", "osBuildNumber", "offset", "autoTimeZone")

  /**
   * Non-null adapter used for version, so a JSON null there is rejected rather than stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  /**
   * Shared by segments and app1, which must both be non-null lists when present.
   */
  private val mutableListOfStringAdapter: JsonAdapter<MutableList<String>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
      emptySet(), "segments")

  private val nullableTimeStampsAdapter: JsonAdapter<TimeStamps?> =
      moshi.adapter(TimeStamps::class.java, emptySet(), "timeStamps")

  /**
   * Shared by endianness, osVersion, osBuildNumber and offset.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "endianness")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "autoTimeZone")

  @Volatile
  private var constructorRef: Constructor<ReactImageExtensionModel>? = null

  override fun fromJson(reader: JsonReader): ReactImageExtensionModel {
    var version: String? = null
    var segments: MutableList<String>? = null
    var app1: MutableList<String>? = null
    var timeStamps: TimeStamps? = null
    var endianness: String? = null
    var osVersion: String? = null
    var osBuildNumber: String? = null
    var offset: String? = null
    var autoTimeZone: Boolean? = null
    // All 32 bits start set. Each key read clears its bit, bits 1 through 9 in options order, and
    // bit 0 for name is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null throws unexpectedNull, whereas leaving the key out keeps the default
          // "1.0.0".
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        1 -> {
          segments = mutableListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "segments", "segments", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        2 -> {
          app1 = mutableListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app1",
              "app1", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        3 -> {
          timeStamps = nullableTimeStampsAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        4 -> {
          endianness = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        5 -> {
          osVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        6 -> {
          osBuildNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        7 -> {
          offset = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        8 -> {
          autoTimeZone = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffc01 means bits 1 to 9 are cleared and only bit 0 stays set, so all nine keys were
    // read and the casts cannot fail; name is left to its default.
    return if (mask0 == 0xfffffc01.toInt()) {
      ReactImageExtensionModel(
          version = version as String,
          segments = segments as MutableList<String>,
          app1 = app1 as MutableList<String>,
          timeStamps = timeStamps,
          endianness = endianness,
          osVersion = osVersion,
          osBuildNumber = osBuildNumber,
          offset = offset,
          autoTimeZone = autoTimeZone
      )
    } else {
      // The parameter types list the ten properties, then the mask int and a marker; MutableList
      // appears as List because that is its JVM type.
      val localConstructor: Constructor<ReactImageExtensionModel> = this.constructorRef ?:
          ReactImageExtensionModel::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, List::class.java, TimeStamps::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The leading null fills name, whose mask bit is set. For JSON with only version and
      // segments the mask is 0xfffffff9, so app1 becomes an empty list, the nullable fields become
      // null and name becomes "Reactive".
      localConstructor.newInstance(
          null,
          version,
          segments,
          app1,
          timeStamps,
          endianness,
          osVersion,
          osBuildNumber,
          offset,
          autoTimeZone,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ReactImageExtensionModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.name("segments")
    mutableListOfStringAdapter.toJson(writer, value.segments)
    writer.name("app1")
    mutableListOfStringAdapter.toJson(writer, value.app1)
    // Null values go through the nullable adapters, and whether their keys appear in the output
    // follows the writer's serializeNulls setting.
    writer.name("timestamps")
    nullableTimeStampsAdapter.toJson(writer, value.timeStamps)
    writer.name("endianness")
    nullableStringAdapter.toJson(writer, value.endianness)
    writer.name("osVersion")
    nullableStringAdapter.toJson(writer, value.osVersion)
    writer.name("osBuildNumber")
    nullableStringAdapter.toJson(writer, value.osBuildNumber)
    writer.name("offset")
    nullableStringAdapter.toJson(writer, value.offset)
    writer.name("autoTimeZone")
    nullableBooleanAdapter.toJson(writer, value.autoTimeZone)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReactImageExtensionModel)"
}
