/*
 * Converts SubmissionDetails to and from a five-key JSON object. fromJson records which keys
 * appeared, creates the object through its no-argument constructor, and copies over only the
 * values that were read, so absent keys keep the class's initial values. toJson writes all five
 * properties in a fixed order.
 */
package com.lorberio.lib.dalralix.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

class SubmissionDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<SubmissionDetails>() {

  private val options: JsonReader.Options = JsonReader.Options.of("contact", "details", "name",
      "partnerIds", "userConsented")

  private val nullableStringAdapter = moshi.adapter<String?>(
    String::class.java, emptySet(), "contact")

  private val nullableListOfUUIDAdapter = moshi.adapter<List<UUID>?>(
      Types.newParameterizedType(List::class.java, UUID::class.java), emptySet(), "partnerIds")

  private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
      "userConsented")

  override fun toString(): String = "GeneratedJsonAdapter(${"SubmissionDetails"})"

  override fun fromJson(reader: JsonReader): SubmissionDetails {
    var contact: String? = null
    var details: String? = null
    var name: String? = null
    var partnerIds: List<UUID>? = null
    var userConsented: Boolean? = null

    // These flags separate an absent key from one given as JSON null: a present null overwrites
    // the property, while an absent key leaves the initializer's value in place.
    var contactIsPresent = false
    var detailsIsPresent = false
    var nameIsPresent = false
    var partnerIdsIsPresent = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {

        0 -> {
          contact = nullableStringAdapter.fromJson(reader)
          contactIsPresent = true
        }
        1 -> {
          details = nullableStringAdapter.fromJson(reader)
          detailsIsPresent = true
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          nameIsPresent = true
        }
        3 -> {
          partnerIds = nullableListOfUUIDAdapter.fromJson(reader)
          partnerIdsIsPresent = true
        }
        4 -> {
          // userConsented needs no presence flag, because a JSON null throws here; a null local
          // after the loop can therefore only mean the key was absent.
          userConsented = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userConsented",
              "userConsented", reader)
        }
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }

    reader.endObject()

    // Created with its no-argument constructor so the property initializers run first. The
    // branches below read those values back as the fallback; for example, a missing userConsented
    // leaves it false.
    val result = SubmissionDetails()
    result.contact =
        if (!contactIsPresent) {
          result.contact
        } else {
          contact
        }
    result.details =
        if (!detailsIsPresent) {
          result.details
        } else {
          details
        }
    result.name =
        if (!nameIsPresent) {
          result.name
        } else {
          name
        }
    result.partnerIds =
        if (!partnerIdsIsPresent) {
          result.partnerIds
        } else {
          partnerIds
        }
    result.userConsented =
        if (userConsented == null) {
          result.userConsented
        } else {
          userConsented
        }
    return result
  }

  /**
   * Writes all five keys in order; a null value throws, so writing a nullable value requires
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: SubmissionDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("contact")
    nullableStringAdapter.toJson(writer, value.contact)
    writer.name("details")
    nullableStringAdapter.toJson(writer, value.details)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("partnerIds")
    nullableListOfUUIDAdapter.toJson(writer, value.partnerIds)
    writer.name("userConsented")
    booleanAdapter.toJson(writer, value.userConsented)
    writer.endObject()
  }
}
