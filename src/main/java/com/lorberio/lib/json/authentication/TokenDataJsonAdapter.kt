/*
 * Reads and writes TokenData as a one-key JSON object. fromJson records in mask0 whether "token"
 * appeared at all. It builds the object directly when the key was present, or through the cached
 * reflective defaults constructor when it was not. toJson always writes the key, even when the
 * value is null.
 */
package com.lorberio.lib.json.authentication

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TokenDataJsonAdapter(moshi: Moshi) : JsonAdapter<TokenData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "token")

  @Volatile
  private var constructorRef: Constructor<TokenData>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TokenData").append(')') }

  override fun fromJson(reader: JsonReader): TokenData {
    var token: String? = null
    // Bit 0 marks token. It is cleared even for an explicit JSON null, since null is a legal value
    // here.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          token = nullableStringAdapter.fromJson(reader)

          // $mask is inverted
          mask0 = mask0 and 0x01.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFE is -1 with bit 0 cleared, so {"token":null} and {"token":"abc"} take this branch
    // while {} goes to the reflective one.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TokenData(
          token = token
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TokenData> =
          this.constructorRef ?: TokenData::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // With mask0 = -1, the synthetic constructor ignores the token passed in and applies the
      // default null.
      return localConstructor.newInstance(
          token,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: TokenData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.endObject()
  }
}
