/*
 * Converts between JSON objects and AuthenticationRequest using Moshi's JsonReader and JsonWriter.
 * fromJson matches each key by index, reads every value with the one shared stringAdapter, and
 * records in mask0 whether platform appeared. It then calls the constructor directly, or the
 * cached reflective defaults constructor so that the class default for platform applies. toJson
 * writes all seven fields in a fixed order.
 */
package com.lorberio.lib.json.authentication

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class AuthenticationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AuthenticationRequest>() {
  /**
   * selectName returns an index into this list, so the order must match the when branches in
   * fromJson (0 = password through 6 = platform).
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "password", "instanceId", "apiKey", "sdkVersion", "signingSha1Fingerprint", "appIdentifier",
    "platform")

  /**
   * One String adapter serves all seven properties, and every branch treats a null result as an
   * error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
      "password")

  @Volatile
  private var constructorRef: Constructor<AuthenticationRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AuthenticationRequest").append(')') }

  override fun fromJson(reader: JsonReader): AuthenticationRequest {
    var password: String? = null
    var instanceId: String? = null
    var apiKey: String? = null
    var sdkVersion: String? = null
    var signingSha1Fingerprint: String? = null
    var appIdentifier: String? = null
    var platform: String? = null
    // All bits start set, meaning "not supplied". Bit 0x40 stands for platform, the only defaulted
    // parameter, and is cleared once platform is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options. A repeated key simply overwrites the
      // earlier value.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a non-null property fails here through unexpectedNull rather than
          // being treated as absent.
          password = stringAdapter.fromJson(reader) ?: throw unexpectedNull("password",
              "password", reader)
        }
        1 -> {
          instanceId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("instanceId",
              "instanceId", reader)
        }
        2 -> {
          apiKey = stringAdapter.fromJson(reader) ?: throw unexpectedNull("apiKey", "apiKey",
              reader)
        }
        3 -> {
          sdkVersion = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sdkVersion",
              "sdkVersion", reader)
        }
        4 -> {
          signingSha1Fingerprint = stringAdapter.fromJson(reader)
              ?: throw unexpectedNull("signingSha1Fingerprint", "signingSha1Fingerprint", reader)
        }
        5 -> {
          appIdentifier = stringAdapter.fromJson(reader) ?: throw unexpectedNull("appIdentifier",
              "appIdentifier", reader)
        }
        6 -> {
          platform = stringAdapter.fromJson(reader) ?: throw unexpectedNull("platform", "platform",
              reader)

          // $mask is inverted
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue passes over the whole value, including a nested object or array, so unknown
          // keys don't break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFBF is -1 with only bit 0x40 cleared, so this branch runs exactly when platform
    // appeared. An object with "platform":"ios" comes here, while one without platform leaves
    // mask0 at -1 and goes to the else branch.
    if (mask0 == 0xFFFFFFBF.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AuthenticationRequest(
          password = password ?: throw missingProperty("password", "password", reader),
          instanceId = instanceId ?: throw missingProperty("instanceId", "instanceId", reader),
          apiKey = apiKey ?: throw missingProperty("apiKey", "apiKey", reader),
          sdkVersion = sdkVersion ?: throw missingProperty("sdkVersion", "sdkVersion", reader),
          signingSha1Fingerprint = signingSha1Fingerprint ?: throw missingProperty("signingSha1Fingerprint", "signingSha1Fingerprint", reader),
          appIdentifier = appIdentifier ?: throw missingProperty("appIdentifier", "appIdentifier",
              reader),
          platform = platform as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AuthenticationRequest> =
          this.constructorRef ?: AuthenticationRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // In Kotlin's synthetic constructor a set mask bit means "use the default". With mask0 = -1,
      // the null passed for platform is replaced by "android", and absent required values still
      // throw missingProperty.
      return localConstructor.newInstance(
          password ?: throw missingProperty("password", "password", reader),
          instanceId ?: throw missingProperty("instanceId", "instanceId", reader),
          apiKey ?: throw missingProperty("apiKey", "apiKey", reader),
          sdkVersion ?: throw missingProperty("sdkVersion", "sdkVersion", reader),
          signingSha1Fingerprint ?: throw missingProperty("signingSha1Fingerprint", "signingSha1Fingerprint", reader),
          appIdentifier ?: throw missingProperty("appIdentifier", "appIdentifier", reader),
          platform, // Default parameter argument
          mask0, // Mask indicating which arguments are not set
          null // DefaultConstructorMarker
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AuthenticationRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order, and platform is always written, so the default goes
    // out explicitly.
    writer.beginObject()
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.name("instanceId")
    stringAdapter.toJson(writer, value.instanceId)
    writer.name("apiKey")
    stringAdapter.toJson(writer, value.apiKey)
    writer.name("sdkVersion")
    stringAdapter.toJson(writer, value.sdkVersion)
    writer.name("signingSha1Fingerprint")
    stringAdapter.toJson(writer, value.signingSha1Fingerprint)
    writer.name("appIdentifier")
    stringAdapter.toJson(writer, value.appIdentifier)
    writer.name("platform")
    stringAdapter.toJson(writer, value.platform)
    writer.endObject()
  }
}
