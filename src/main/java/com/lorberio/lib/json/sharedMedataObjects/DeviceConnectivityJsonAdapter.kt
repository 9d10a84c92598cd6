/*
 * Converts DeviceConnectivity to and from a JSON object with Moshi. fromJson walks the object's
 * keys and maps each one to an index through the fixed name list. It reads the value with one
 * shared Boolean? adapter and marks that key as seen. Once the object closes, it creates a new
 * instance and copies over only the seen values. toJson writes the four keys in a fixed order and
 * rejects a null value.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeviceConnectivityJsonAdapter(
	moshi: Moshi
) : JsonAdapter<DeviceConnectivity>() {
	/**
	 * The order here sets the indexes selectName returns, 0 for airplaneModeOn up to 3 for
	 * wifiEnabled, so the when branches must follow it.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("airplaneModeOn",
			"isOffline",
			"mobileDataEnabled",
			"wifiEnabled")

	private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
			emptySet(), "airplaneModeOn")

	override fun toString(): String = "GeneratedJsonAdapter(DeviceConnectivity)"

	override fun fromJson(reader: JsonReader): DeviceConnectivity {
		var airplaneModeOn: Boolean? = null
		var isOffline: Boolean? = null
		var mobileDataEnabled: Boolean? = null
		var wifiEnabled: Boolean? = null
		var airplaneModeOn_set = false
		var isOffline_set = false
		var mobileDataEnabled_set = false
		var wifiEnabled_set = false
		reader.beginObject()
		while (reader.hasNext()) {
			// A key not in options gives -1, and its name and value are then skipped, so extra
			// fields are ignored instead of failing the parse.
			when (reader.selectName(options)) {
				0 -> {
					// airplaneModeOn
					airplaneModeOn = nullableBooleanAdapter.fromJson(reader)
					// The flag tells a key that was present with a null value apart from a key
					// that was absent.
					airplaneModeOn_set = true
				}
				1 -> {
					// isOffline
					isOffline = nullableBooleanAdapter.fromJson(reader)
					isOffline_set = true
				}
				2 -> {
					// mobileDataEnabled
					mobileDataEnabled = nullableBooleanAdapter.fromJson(reader)
					mobileDataEnabled_set = true
				}
				3 -> {
					// wifiEnabled
					wifiEnabled = nullableBooleanAdapter.fromJson(reader)
					wifiEnabled_set = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result = DeviceConnectivity()
		return result.apply {
			// Seen keys overwrite the instance's default and unseen ones keep it. For
			// {"wifiEnabled": true} the result has wifiEnabled true and the other three null.
			this.airplaneModeOn = if (airplaneModeOn_set) airplaneModeOn else this.airplaneModeOn
			this.isOffline = if (isOffline_set) isOffline else this.isOffline
			this.mobileDataEnabled = if (mobileDataEnabled_set) mobileDataEnabled else this.mobileDataEnabled
			this.wifiEnabled = if (wifiEnabled_set) wifiEnabled else this.wifiEnabled
		}
	}

	override fun toJson(writer: JsonWriter, value: DeviceConnectivity?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("airplaneModeOn")
		nullableBooleanAdapter.toJson(writer, value.airplaneModeOn)
		writer.name("isOffline")
		nullableBooleanAdapter.toJson(writer, value.isOffline)
		writer.name("mobileDataEnabled")
		nullableBooleanAdapter.toJson(writer, value.mobileDataEnabled)
		writer.name("wifiEnabled")
		nullableBooleanAdapter.toJson(writer, value.wifiEnabled)
		writer.endObject()
	}
}
