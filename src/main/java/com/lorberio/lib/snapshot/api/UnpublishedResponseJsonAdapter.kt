/*
 * Converts UnpublishedResponse to and from JSON, passing the list and string values to adapters
 * fetched from Moshi at construction. Reading stores each known key in a local and skips unknown
 * keys. A bit mask records whether "snapshots" appeared, and that mask chooses between the plain
 * constructor and the reflective one that fills defaults. That reflective lookup is cached.
 * Writing always emits both keys in a fixed order.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class UnpublishedResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnpublishedResponse>() {
  /**
   * The key order fixes the indices selectName returns: 0 for snapshots, 1 for serverTimestamp,
   * and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("snapshots", "serverTimestamp")

  private val nullableListOfUnpublishedSnapshotAdapter:
      JsonAdapter<List<UnpublishedSnapshot>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UnpublishedSnapshot::class.java),
      emptySet(), "snapshots")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "serverTimestamp")

  /**
   * Caches the reflective constructor. Volatile makes a lookup done on one thread visible to
   * others, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UnpublishedResponse>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UnpublishedResponse").append(')') }

  public override fun fromJson(reader: JsonReader): UnpublishedResponse {
    var snapshots: List<UnpublishedSnapshot>? = null
    var serverTimestamp: String? = null
    // A set bit 0 means snapshots was not read. Starting at -1, clearing bit 0 gives -1 and -2 =
    // -2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          snapshots = nullableListOfUnpublishedSnapshotAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        // A repeated key overwrites the earlier value. An explicit JSON null here fails at once,
        // while a null for snapshots is accepted.
        1 -> serverTimestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverTimestamp", "serverTimestamp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 means "snapshots" was present, so its default value is not needed
    if (mask0 == -2) {
      return UnpublishedResponse(
          snapshots = snapshots,
          serverTimestamp = serverTimestamp ?: throw Util.missingProperty("serverTimestamp", "serverTimestamp", reader)
      )
    }
    // Otherwise go through the synthetic constructor that fills in the default
    val localConstructor: Constructor<UnpublishedResponse> = this.constructorRef ?:
        UnpublishedResponse::class.java.getDeclaredConstructor(List::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Reached only when snapshots was absent. Mask -1 tells the synthetic constructor to use the
    // default null, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        snapshots,
        serverTimestamp ?: throw Util.missingProperty("serverTimestamp", "serverTimestamp", reader),
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value: UnpublishedResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("snapshots")
    nullableListOfUnpublishedSnapshotAdapter.toJson(writer, value.snapshots)
    writer.name("serverTimestamp")
    stringAdapter.toJson(writer, value.serverTimestamp)
    writer.endObject()
  }
}
