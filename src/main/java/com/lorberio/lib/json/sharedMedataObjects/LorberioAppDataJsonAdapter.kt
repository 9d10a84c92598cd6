/*
 * Converts between LorberioAppData and a JSON object with the keys build, gitHash, id and version.
 * fromJson reads the keys in any order into locals. It then copies only the keys that appeared
 * onto a fresh LorberioAppData(). toJson writes all four keys in a fixed order. The Int and String
 * sub-adapters are taken from the supplied Moshi once, when this adapter is built, and are reused
 * on every call.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LorberioAppDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LorberioAppData>() {
  /**
   * selectName returns a key's index in this list, so the when branches in fromJson depend on this
   * order: build is 0 and version is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("build",
      "gitHash", "id", "version")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "build")

  /**
   * One String adapter serves gitHash, id and version; the name argument only labels Moshi's error
   * if the lookup fails.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "gitHash")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("LorberioAppData").append(')') }

  override fun fromJson(reader: JsonReader): LorberioAppData {
    var build0: Int? = null
    var build_set = false
    var gitHash0: String? = null
    var gitHash_set = false
    var id0: String? = null
    var id_set = false
    var version0: String? = null
    var version_set = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          build0 = nullableIntAdapter.fromJson(reader)
          build_set = true
        }
        1 -> {
          gitHash0 = nullableStringAdapter.fromJson(reader)
          gitHash_set = true
        }
        2 -> {
          id0 = nullableStringAdapter.fromJson(reader)
          id_set = true
        }
        3 -> {
          version0 = nullableStringAdapter.fromJson(reader)
          version_set = true
        }
        -1 -> {
          // For keys not in options, both the name and its value are consumed, so the loop resumes
          // at the next key and extra JSON fields are ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The _set flags let an absent key keep the property's default from LorberioAppData(), while an
    // explicit JSON null still overwrites it with null.
    return LorberioAppData().apply {
      if (build_set) this.build = build0
      if (gitHash_set) this.gitHash = gitHash0
      if (id_set) this.id = id0
      if (version_set) this.version = version0
    }
  }

  override fun toJson(writer: JsonWriter, value: LorberioAppData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("build")
    nullableIntAdapter.toJson(writer, value.build)

    writer.name("gitHash")
    nullableStringAdapter.toJson(writer, value.gitHash)

    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)

    writer.name("version")
    nullableStringAdapter.toJson(writer, value.version)

    writer.endObject()
  }
}
