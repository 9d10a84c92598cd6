/*
 * Reads and writes DeviceIntegrityChecks as a JSON object through Moshi. fromJson reads the object
 * key by key and routes each known key, by its index in options, to the shared Boolean? adapter
 * or, for instanceId, to the String? adapter. It records which keys appeared, and after endObject
 * it fills a new instance with just those values. toJson emits all five keys in the same order as
 * options and throws on a null value.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeviceIntegrityChecksJsonAdapter(
	moshi: Moshi
) : JsonAdapter<DeviceIntegrityChecks>() {
	/**
	 * selectName returns positions in this list, 0 for developerOptionsEnabled through 4 for
	 * rootBeerNoBusyBoxIsRooted, so adding or reordering names needs matching changes to the when
	 * branches.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("developerOptionsEnabled",
			"instanceId",
			"locationMocked",
			"rootBeerIsRooted",
			"rootBeerNoBusyBoxIsRooted")

	/**
	 * Shared by the four Boolean? fields, so only instanceId needs a separate adapter.
	 */
	private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
			emptySet(), "developerOptionsEnabled")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
			emptySet(), "instanceId")

	override fun toString(): String = "GeneratedJsonAdapter(DeviceIntegrityChecks)"

	override fun fromJson(reader: JsonReader): DeviceIntegrityChecks {
		var developerOptionsEnabled: Boolean? = null
		var instanceId: String? = null
		var locationMocked: Boolean? = null
		var rootBeerIsRooted: Boolean? = null
		var rootBeerNoBusyBoxIsRooted: Boolean? = null
		var developerOptionsEnabled_set = false
		var instanceId_set = false
		var locationMocked_set = false
		var rootBeerIsRooted_set = false
		var rootBeerNoBusyBoxIsRooted_set = false
		reader.beginObject()
		while (reader.hasNext()) {
			// Duplicate keys are not rejected: each later occurrence of a key replaces the value
			// read earlier.
			when (reader.selectName(options)) {
				0 -> {
					// developerOptionsEnabled
					developerOptionsEnabled = nullableBooleanAdapter.fromJson(reader)
					developerOptionsEnabled_set = true
				}
				1 -> {
					// instanceId
					instanceId = nullableStringAdapter.fromJson(reader)
					instanceId_set = true
				}
				2 -> {
					// locationMocked
					locationMocked = nullableBooleanAdapter.fromJson(reader)
					locationMocked_set = true
				}
				3 -> {
					// rootBeerIsRooted
					rootBeerIsRooted = nullableBooleanAdapter.fromJson(reader)
					rootBeerIsRooted_set = true
				}
				4 -> {
					// rootBeerNoBusyBoxIsRooted
					rootBeerNoBusyBoxIsRooted = nullableBooleanAdapter.fromJson(reader)
					rootBeerNoBusyBoxIsRooted_set = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// skipValue consumes the whole unknown value, nested objects and arrays
					// included, so the loop resumes at the next key.
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result = DeviceIntegrityChecks()
		return result.apply {
			// Each field takes the parsed value only when its key was seen; otherwise the new
			// instance's default, null, stays.
			this.developerOptionsEnabled = if (developerOptionsEnabled_set) developerOptionsEnabled else this.developerOptionsEnabled
			this.instanceId = if (instanceId_set) instanceId else this.instanceId
			this.locationMocked = if (locationMocked_set) locationMocked else this.locationMocked
			this.rootBeerIsRooted = if (rootBeerIsRooted_set) rootBeerIsRooted else this.rootBeerIsRooted
			this.rootBeerNoBusyBoxIsRooted = if (rootBeerNoBusyBoxIsRooted_set) rootBeerNoBusyBoxIsRooted else
				this.rootBeerNoBusyBoxIsRooted
		}
	}

	override fun toJson(writer: JsonWriter, value: DeviceIntegrityChecks?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		// Keys are written in a fixed order whichever fields are set, and how null fields appear
		// is left to the writer and the adapters.
		writer.beginObject()
		writer.name("developerOptionsEnabled")
		nullableBooleanAdapter.toJson(writer, value.developerOptionsEnabled)
		writer.name("instanceId")
		nullableStringAdapter.toJson(writer, value.instanceId)
		writer.name("locationMocked")
		nullableBooleanAdapter.toJson(writer, value.locationMocked)
		writer.name("rootBeerIsRooted")
		nullableBooleanAdapter.toJson(writer, value.rootBeerIsRooted)
		writer.name("rootBeerNoBusyBoxIsRooted")
		nullableBooleanAdapter.toJson(writer, value.rootBeerNoBusyBoxIsRooted)
		writer.endObject()
	}
}
