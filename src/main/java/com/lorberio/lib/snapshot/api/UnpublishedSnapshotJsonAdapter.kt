/*
 * Reads and writes UnpublishedSnapshot as a JSON object with required "id" and "reason" keys,
 * passing each value to an adapter fetched from Moshi at construction. Unknown keys are skipped. A
 * missing or null value throws an exception that names the property.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

public class UnpublishedSnapshotJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnpublishedSnapshot>() {
  /**
   * selectName maps id to 0, reason to 1 and any other key to -1, so this order must match the
   * when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "reason")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val unpublishedReasonAdapter: JsonAdapter<UnpublishedReason> =
      moshi.adapter(UnpublishedReason::class.java, emptySet(), "reason")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UnpublishedSnapshot").append(')') }

  public override fun fromJson(reader: JsonReader): UnpublishedSnapshot {
    var id: String? = null
    var reason: UnpublishedReason? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null value is rejected here. An absent key is caught only after endObject, below.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> reason = unpublishedReasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason", "reason", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so the plain constructor is called directly and no mask is
    // needed.
    return UnpublishedSnapshot(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: UnpublishedSnapshot?) {
    if (value == null) {
      // Callers that need null output must wrap this adapter with nullSafe, as the message states.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("reason")
    unpublishedReasonAdapter.toJson(writer, value.reason)
    writer.endObject()
  }
}
