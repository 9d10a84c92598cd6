package com.lorberio.lib.cai.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CAICreationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CAICreationRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentHash", "copyright",
      "filename")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentHash")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "copyright")

  @Volatile
  private var constructorRef: Constructor<CAICreationRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CAICreationRequest)"

  override fun fromJson(reader: JsonReader): CAICreationRequest {
    var contentHash: String? = null
    var copyright: String? = null
    var fileName: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key holding JSON null is rejected here, separately from an absent key, which is caught
        // after the loop.
        0 -> contentHash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentHash",
            "contentHash", reader)
        1 -> {
          copyright = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 marks copyright as present, so its default is not applied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
            "filename", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffd.toInt()) {
      return CAICreationRequest(
          contentHash = contentHash ?: throw Util.missingProperty("contentHash", "contentHash",
              reader),
          copyright = copyright,
          fileName = fileName ?: throw Util.missingProperty("fileName", "filename", reader)
      )
    } else {
      // Some properties were absent: go through the synthetic constructor that applies defaults.
      val localConstructor: Constructor<CAICreationRequest> = this.constructorRef
          ?: CAICreationRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments are the three properties, then the mask, then a marker passed as null; a missing
      // required key throws before the call.
      return localConstructor.newInstance(
          contentHash ?: throw Util.missingProperty("contentHash", "contentHash", reader),
          copyright,
          fileName ?: throw Util.missingProperty("fileName", "filename", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CAICreationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentHash")
    stringAdapter.toJson(writer, value_.contentHash)
    writer.name("copyright")
    nullableStringAdapter.toJson(writer, value_.copyright)
    writer.name("filename")
    stringAdapter.toJson(writer, value_.fileName)
    writer.endObject()
  }
}
