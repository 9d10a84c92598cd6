/*
 * Maps SignatureStatus to and from a JSON object whose status field is an enum string. The
 * conversion of that string is delegated to the adapter Moshi provides for Status. This class only
 * handles the surrounding object, skipping unknown keys and requiring status.
 */
package com.lorberio.lib.safetynet.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignatureStatusJsonAdapter(moshi: Moshi) : JsonAdapter<SignatureStatus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  private val statusAdapter: JsonAdapter<Status> = moshi.adapter(Status::class.java, emptySet(),
      "status")

  override fun toString(): String = "GeneratedJsonAdapter(SignatureStatus)"

  override fun fromJson(reader: JsonReader): SignatureStatus {
    var status: Status? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For example, {"status":"OKAY"} gives Status.OKAY, while {"status":null} throws
        // unexpectedNull.
        0 -> status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SignatureStatus(
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SignatureStatus?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
