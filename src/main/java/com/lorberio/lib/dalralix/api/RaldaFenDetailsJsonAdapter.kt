/*
 * Converts RaldaFenDetails to and from a JSON object with seventeen fixed keys, using Moshi
 * adapters for UUID, String, nullable String and primitive Boolean values that are obtained once,
 * when the adapter is constructed. fromJson reads keys in any order into local variables and
 * records in a bit mask which optional nullable fields appeared. If all of them appeared it calls
 * the constructor directly. Otherwise it calls the Kotlin default-argument constructor, found by
 * reflection, so the absent fields take their declared defaults. toJson writes every property back
 * in the same key order as options.
 */
package com.lorberio.lib.dalralix.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.UUID

class RaldaFenDetailsJsonAdapter(moshi: Moshi) :
    JsonAdapter<RaldaFenDetails>() {
  /**
   * selectName returns a key's position in this list, so this order must match the numbered
   * branches in fromJson; any key not listed yields -1.
   */
  private val options = JsonReader.Options.of(
    "id",
    "name",
    "smallIconUrl",
    "largeIconUrl",
    "privacyUrl",
    "termsUrl",
    "contactFormTitle",
    "contactFormMessage",
    "contactFormConsent",
    "contactFormConsentStatement",
    "privacyLinkText",
    "termsLinkText",
    "hasIntroOverlay",
    "introOverlayTitle",
    "introOverlayBody",
    "introOverlayEmphasis",
    "infoUrl"
  )

  /**
   * The trailing name argument is only the property Moshi cites if the lookup fails; it does not
   * tie the adapter to that one field.
   */
  private val uuidAdapter = moshi.adapter<UUID>(UUID::class.java, emptySet(), "id")

  /**
   * Shared by every required string field (name, largeIconUrl and the four contact form texts);
   * callers turn a null result into an unexpectedNull error.
   */
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

  /**
   * Shared by the nine optional string fields, for which a JSON null is accepted and stored as a
   * real value.
   */
  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "smallIconUrl")

  /**
   * Looked up with the primitive boolean type; a null result for hasIntroOverlay is rejected by
   * the caller.
   */
  private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
      "hasIntroOverlay")

  /**
   * Caches the reflective default-argument constructor after its first lookup. If two threads
   * race, both look up an equivalent constructor and either stored result works.
   */
  @Volatile
  private var constructorRef: Constructor<RaldaFenDetails>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"RaldaFenDetails"})"

  /**
   * Required fields fail in two distinct ways: an explicit JSON null throws unexpectedNull while
   * reading, and an absent key throws missingProperty only after the whole object has been
   * consumed.
   */
  override fun fromJson(reader: JsonReader): RaldaFenDetails {
    var id: UUID? = null
    var name: String? = null
    var smallIconUrl: String? = null
    var largeIconUrl: String? = null
    var privacyUrl: String? = null
    var termsUrl: String? = null
    var contactFormTitle: String? = null
    var contactFormMessage: String? = null
    var contactFormConsent: String? = null
    var contactFormConsentStatement: String? = null
    var privacyLinkText: String? = null
    var termsLinkText: String? = null
    var hasIntroOverlay: Boolean? = null
    var introOverlayTitle: String? = null
    var introOverlayBody: String? = null
    var introOverlayEmphasis: String? = null
    var infoUrl: String? = null
    // Bit i stands for constructor parameter i. Starting from -1 marks every parameter as "use
    // default", and each optional key that is seen clears its bit; required fields never touch the
    // mask.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          // The bit is cleared even when the JSON value is null, so an explicit null replaces the
          // default while an absent key keeps it.
          smallIconUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          largeIconUrl = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("largeIconUrl", "largeIconUrl", reader)
        }
        4 -> {
          privacyUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          termsUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          contactFormTitle = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contactFormTitle", "contactFormTitle", reader)
        }
        7 -> {
          contactFormMessage = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contactFormMessage", "contactFormMessage", reader)
        }
        8 -> {
          contactFormConsent = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contactFormConsent", "contactFormConsent", reader)
        }
        9 -> {
          contactFormConsentStatement = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contactFormConsentStatement", "contactFormConsentStatement",
                  reader)
        }
        10 -> {
          privacyLinkText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          termsLinkText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          hasIntroOverlay = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("hasIntroOverlay", "hasIntroOverlay", reader)
        }
        13 -> {
          introOverlayTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          introOverlayBody = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          introOverlayEmphasis = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          infoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00010000.inv()
        }
      }
    }
    reader.endObject()
    // 0xFFFE13CB is -1 with the nine optional bits cleared (2, 4, 5, 10, 11, 13, 14, 15, 16), so
    // equality means every optional key appeared. Example: if only infoUrl is missing, bit 16
    // stays set, mask0 becomes 0xFFFF13CB, and the reflective path runs instead.
    if (mask0 == 0xFFFE13CB.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RaldaFenDetails(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          smallIconUrl = smallIconUrl,
          largeIconUrl = largeIconUrl ?: throw Util.missingProperty("largeIconUrl",
              "largeIconUrl", reader),
          privacyUrl = privacyUrl,
          termsUrl = termsUrl,
          contactFormTitle = contactFormTitle ?: throw
              Util.missingProperty("contactFormTitle", "contactFormTitle", reader),
          contactFormMessage = contactFormMessage ?: throw
              Util.missingProperty("contactFormMessage", "contactFormMessage", reader),
          contactFormConsent = contactFormConsent ?: throw
              Util.missingProperty("contactFormConsent", "contactFormConsent", reader),
          contactFormConsentStatement = contactFormConsentStatement ?: throw
              Util.missingProperty("contactFormConsentStatement", "contactFormConsentStatement",
                  reader),
          privacyLinkText = privacyLinkText,
          termsLinkText = termsLinkText,
          hasIntroOverlay = hasIntroOverlay ?: throw
              Util.missingProperty("hasIntroOverlay", "hasIntroOverlay", reader),
          introOverlayTitle = introOverlayTitle,
          introOverlayBody = introOverlayBody,
          introOverlayEmphasis = introOverlayEmphasis,
          infoUrl = infoUrl
      )
    } else {
      // At least one optional key was absent, so the synthetic constructor Kotlin generates for
      // default arguments is used. It takes the seventeen properties, the Int mask and a marker,
      // and substitutes the default for each parameter whose mask bit is set.
      @Suppress("UNCHECKED_CAST")
        var localConstructor: Constructor<RaldaFenDetails>? = constructorRef
        if (localConstructor == null) {
          // These types must match RaldaFenDetails' primary constructor exactly and in order,
          // followed by the mask and the marker; getDeclaredConstructor throws
          // NoSuchMethodException if they differ.
          localConstructor = RaldaFenDetails::class.java.getDeclaredConstructor(
              UUID::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              java.lang.Boolean.TYPE,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
          this.constructorRef = localConstructor
        }
        // Arguments follow the order of the looked-up signature. Required fields are still checked
        // here, the mask is passed as built, and null fills the marker slot.
        return localConstructor!!.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            smallIconUrl,
            largeIconUrl ?: throw Util.missingProperty("largeIconUrl", "largeIconUrl", reader),
            privacyUrl,
            termsUrl,
            contactFormTitle ?: throw
                Util.missingProperty("contactFormTitle", "contactFormTitle", reader),
            contactFormMessage ?: throw
                Util.missingProperty("contactFormMessage", "contactFormMessage", reader),
            contactFormConsent ?: throw
                Util.missingProperty("contactFormConsent", "contactFormConsent", reader),
            contactFormConsentStatement ?: throw
                Util.missingProperty("contactFormConsentStatement", "contactFormConsentStatement",
                    reader),
            privacyLinkText,
            termsLinkText,
            hasIntroOverlay ?: throw
                Util.missingProperty("hasIntroOverlay", "hasIntroOverlay", reader),
            introOverlayTitle,
            introOverlayBody,
            introOverlayEmphasis,
            infoUrl,
            mask0,
            null
        )
    }
  }

  /**
   * A null value is rejected rather than written, so callers that need a JSON null must wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: RaldaFenDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    uuidAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("smallIconUrl")
    // Every key is written even when its value is null; whether a null entry actually appears in
    // the output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.smallIconUrl)
    writer.name("largeIconUrl")
    stringAdapter.toJson(writer, value_.largeIconUrl)
    writer.name("privacyUrl")
    nullableStringAdapter.toJson(writer, value_.privacyUrl)
    writer.name("termsUrl")
    nullableStringAdapter.toJson(writer, value_.termsUrl)
    writer.name("contactFormTitle")
    stringAdapter.toJson(writer, value_.contactFormTitle)
    writer.name("contactFormMessage")
    stringAdapter.toJson(writer, value_.contactFormMessage)
    writer.name("contactFormConsent")
    stringAdapter.toJson(writer, value_.contactFormConsent)
    writer.name("contactFormConsentStatement")
    stringAdapter.toJson(writer, value_.contactFormConsentStatement)
    writer.name("privacyLinkText")
    nullableStringAdapter.toJson(writer, value_.privacyLinkText)
    writer.name("termsLinkText")
    nullableStringAdapter.toJson(writer, value_.termsLinkText)
    writer.name("hasIntroOverlay")
    booleanAdapter.toJson(writer, value_.hasIntroOverlay)
    writer.name("introOverlayTitle")
    nullableStringAdapter.toJson(writer, value_.introOverlayTitle)
    writer.name("introOverlayBody")
    nullableStringAdapter.toJson(writer, value_.introOverlayBody)
    writer.name("introOverlayEmphasis")
    nullableStringAdapter.toJson(writer, value_.introOverlayEmphasis)
    writer.name("infoUrl")
    nullableStringAdapter.toJson(writer, value_.infoUrl)
    writer.endObject()
  }
}
