/*
 * Reads and writes PermittedContentHash JSON, letting absent snapshotId and permitted keys fall
 * back to the data class defaults. fromJson records in a bit mask which of those two keys
 * appeared. When both appeared it calls the normal constructor; otherwise it calls the Kotlin
 * defaults constructor, looked up by reflection and cached. contentHash is required and non-null
 * on both paths.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID

class PermittedContentHashJsonAdapter(moshi: Moshi) : JsonAdapter<PermittedContentHash>() {
  @Volatile
  private var constructorRef: Constructor<PermittedContentHash>? = null

  private val options: JsonReader.Options =
    JsonReader.Options.of("contentHash", "snapshotId", "permitted")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "contentHash")

  private val nullableUUIDAdapter: JsonAdapter<UUID?> =
    moshi.adapter(UUID::class.java, emptySet(), "snapshotId")

  private val booleanAdapter: JsonAdapter<Boolean> =
    moshi.adapter(Boolean::class.java, emptySet(), "permitted")

  override fun toString(): String = "GeneratedJsonAdapter(PermittedContentHash)"

  override fun fromJson(reader: JsonReader): PermittedContentHash {
    // False is only a placeholder: if the key is missing, its mask bit stays set and the defaults
    // constructor substitutes true.
    var permitted: Boolean = false
    reader.beginObject()
    var contentHash: String? = null
    var snapshotId: UUID? = null
    // Bits stay set for properties that were absent and take their defaults.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentHash = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("contentHash", "contentHash", reader)
        1 -> {
          snapshotId = nullableUUIDAdapter.fromJson(reader)
          // Clearing the bit of value 2 marks snapshotId as supplied, and an explicit JSON null
          // still counts as supplied and yields null.
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          permitted = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("permitted", "permitted", reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1, clearing 2 and 4 gives -7, so this branch runs only when both snapshotId
    // and permitted were read. For example, {"contentHash":"a"} leaves the mask at -1 and takes
    // the defaults path, giving snapshotId null and permitted true.
    if (mask0 == -7) {
      return PermittedContentHash(
        contentHash = contentHash ?: throw Util.missingProperty("contentHash", "contentHash", reader),
        snapshotId = snapshotId,
        permitted = permitted
      )
    }
    // Some properties were absent, so the defaults constructor is used.
    val localConstructor: Constructor<PermittedContentHash> = this.constructorRef
      ?: PermittedContentHash::class.java.getDeclaredConstructor(
        String::class.java,
        UUID::class.java,
        Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
    // The mask and a null marker fill the defaults constructor's trailing parameters, and its set
    // bits pick which arguments are replaced by their defaults.
    return localConstructor.newInstance(
      contentHash ?: throw Util.missingProperty("contentHash", "contentHash", reader),
      snapshotId,
      permitted,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PermittedContentHash?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentHash")
    stringAdapter.toJson(writer, value_.contentHash)
    writer.name("snapshotId")
    // A null snapshotId goes through the nullable adapter, and whether the key then appears
    // depends on the writer's serializeNulls setting.
    nullableUUIDAdapter.toJson(writer, value_.snapshotId)
    writer.name("permitted")
    booleanAdapter.toJson(writer, value_.permitted)
    writer.endObject()
  }
}
