/*
 * Converts CAIExtensionModel to and from JSON by hand. fromJson reads version, thumbnailHash,
 * thumbnailAssertionLength and hashes, handing strings, ints and the CAIHash list to adapters from
 * the given Moshi. Name is never read, so it always takes its default. When version is present,
 * fromJson calls the normal constructor; otherwise it calls the synthetic default-arguments
 * constructor through reflection and caches that lookup in constructorRef. toJson writes the same
 * four keys and leaves name out.
 */
package com.lorberio.lib.extensions.cai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CAIExtensionModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CAIExtensionModel>() {
  @Volatile
  private var constructorRef: Constructor<CAIExtensionModel>? = null

  private val options: JsonReader.Options =
      JsonReader.Options.of("version", "thumbnailHash", "thumbnailAssertionLength", "hashes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "thumbnailAssertionLength")

  private val listOfCAIHashAdapter: JsonAdapter<List<CAIHash>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CAIHash::class.java), emptySet(),
      "hashes")

  public override fun fromJson(reader: JsonReader): CAIExtensionModel {
    // Each set bit marks a constructor parameter whose default value applies.
    var mask0 = -1
    var version: String? = null
    var thumbnailHash: String? = null
    var thumbnailAssertionLength: Int? = null
    var hashes: List<CAIHash>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
              "version", reader)
          // Bit 0 stands for name and bit 1 for version. Clearing bit 1 turns -1 into -3, which
          // records that version came from JSON; bit 0 is never cleared.
          mask0 = mask0 and (1 shl 1).inv()
        }
        1 -> thumbnailHash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumbnailHash",
            "thumbnailHash", reader)
        2 -> thumbnailAssertionLength = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumbnailAssertionLength",
            "thumbnailAssertionLength", reader)
        3 -> hashes = listOfCAIHashAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hashes",
            "hashes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -3 means only the name bit is still set, so version was read; input with all four keys takes
    // this branch and name gets CAI from the normal constructor. Without version, mask0 stays -1
    // and the else branch runs.
    if (mask0 == (1 shl 1).inv()) {
      return CAIExtensionModel(
          version = version as String,
          thumbnailHash = thumbnailHash ?: throw Util.missingProperty("thumbnailHash",
              "thumbnailHash", reader),
          thumbnailAssertionLength = thumbnailAssertionLength ?: throw Util.missingProperty("thumbnailAssertionLength",
              "thumbnailAssertionLength", reader),
          hashes = hashes ?: throw Util.missingProperty("hashes", "hashes", reader)
      )
    } else {
      // The parameters mirror the primary constructor (name, version, thumbnailHash,
      // thumbnailAssertionLength, hashes), followed by the int bit mask and the marker argument
      // that Kotlin adds to default-argument constructors.
      val localConstructor: Constructor<CAIExtensionModel> = this.constructorRef
          ?: CAIExtensionModel::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passing null for name and version with mask -1 makes the constructor fill in both
      // defaults, giving CAI and 0.0.1. Required fields still throw missingProperty when absent,
      // and the last null fills the marker slot.
      return localConstructor.newInstance(
          null,
          version,
          thumbnailHash ?: throw Util.missingProperty("thumbnailHash", "thumbnailHash", reader),
          thumbnailAssertionLength ?: throw Util.missingProperty("thumbnailAssertionLength",
              "thumbnailAssertionLength", reader),
          hashes ?: throw Util.missingProperty("hashes", "hashes", reader),
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: CAIExtensionModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Name is not written, so reading this output back always yields the default name CAI,
    // whatever the original held.
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.name("thumbnailHash")
    stringAdapter.toJson(writer, value.thumbnailHash)
    writer.name("thumbnailAssertionLength")
    intAdapter.toJson(writer, value.thumbnailAssertionLength)
    writer.name("hashes")
    listOfCAIHashAdapter.toJson(writer, value.hashes)
    writer.endObject()
  }

  public override fun toString(): String = buildString(
      48) {
    append("GeneratedJsonAdapter(").append("CAIExtensionModel").append(")")
  }
}
