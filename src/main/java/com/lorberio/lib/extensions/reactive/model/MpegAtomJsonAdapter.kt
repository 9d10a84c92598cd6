/*
 * Converts MpegAtom to and from a JSON object with keys name and subatoms, handing each value to a
 * nullable adapter taken from Moshi once at construction. fromJson records in a bit mask which
 * keys appeared. If a key was missing, it calls a defaulting constructor found by reflection and
 * cached; otherwise it calls the plain constructor. toJson writes both keys in a fixed order.
 */
package com.lorberio.lib.extensions.reactive.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MpegAtomJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MpegAtom>() {
  /**
   * selectName returns the index into this list, so 0 means name and 1 means subatoms; any other
   * key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "subatoms")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableMutableListOfStringAdapter: JsonAdapter<MutableList<String>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
      emptySet(), "subAtoms")

  @Volatile
  private var constructorRef: Constructor<MpegAtom>? = null

  override fun fromJson(reader: JsonReader): MpegAtom {
    var name: String? = null
    var subAtoms: MutableList<String>? = null
    // Starts with every bit set. Bit 0 is cleared when name is read and bit 1 when subatoms is
    // read, and a repeated key just overwrites the earlier value.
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
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          subAtoms = nullableMutableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // Both bits cleared gives 0xfffffffc, so the plain constructor runs. For {"name":"moov"} the
    // mask stays 0xfffffffe, and the branch below passes it so that subAtoms takes its default of
    // null.
    return if (mask0 == 0xfffffffc.toInt()) {
      MpegAtom(
          name = name,
          subAtoms = subAtoms
      )
    } else {
      val localConstructor: Constructor<MpegAtom> = this.constructorRef ?:
          MpegAtom::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          name,
          subAtoms,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: MpegAtom?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("subatoms")
    nullableMutableListOfStringAdapter.toJson(writer, value.subAtoms)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(MpegAtom)"
}
