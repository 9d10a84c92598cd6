/*
 * Maps GpsEntry to and from a JSON object via Moshi. Three adapters are looked up once at
 * construction and reused on every call: Double? for alt, lat and lon, Float? for hAcc, vAcc and
 * vel, and Date? for timestamp. fromJson matches keys by index in options and stores each value
 * with a seen flag. Only after endObject does it copy the seen values into a new GpsEntry. toJson
 * writes the seven keys in options order and throws on null.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class GpsEntryJsonAdapter(
		moshi: Moshi
        ) : JsonAdapter<GpsEntry>() {
	/**
	 * Index order matters: selectName yields 0 for alt through 6 for vel, and each when branch
	 * below is tied to one of these positions.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("alt",
			"hAcc",
			"lat",
			"lon",
			"timestamp",
			"vAcc",
			"vel")

	private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
			emptySet(), "alt")

	/**
	 * Values are read as Float, so JSON numbers with more precision than a Float holds are
	 * rounded; for example, 1.23456789 becomes about 1.2345679.
	 */
	private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
			emptySet(), "hAcc")

	/**
	 * Moshi has no built-in Date adapter, so the Moshi passed in must have one registered for this
	 * lookup to succeed, and that adapter decides how timestamp looks in JSON.
	 */
	private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
			emptySet(), "timestamp")

	override fun toString(): String = "GeneratedJsonAdapter(GpsEntry)"

	override fun fromJson(reader: JsonReader): GpsEntry {
		var alt: Double? = null
		var hAcc: Float? = null
		var lat: Double? = null
		var lon: Double? = null
		var timestamp: Date? = null
		var vAcc: Float? = null
		var vel: Float? = null
		var alt_set = false
		var hAcc_set = false
		var lat_set = false
		var lon_set = false
		var timestamp_set = false
		var vAcc_set = false
		var vel_set = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// alt
					alt = nullableDoubleAdapter.fromJson(reader)
					alt_set = true
				}
				1 -> {
					// hAcc
					hAcc = nullableFloatAdapter.fromJson(reader)
					hAcc_set = true
				}
				2 -> {
					// lat
					lat = nullableDoubleAdapter.fromJson(reader)
					lat_set = true
				}
				3 -> {
					// lon
					lon = nullableDoubleAdapter.fromJson(reader)
					lon_set = true
				}
				4 -> {
					// timestamp
					timestamp = nullableDateAdapter.fromJson(reader)
					timestamp_set = true
				}
				5 -> {
					// vAcc
					vAcc = nullableFloatAdapter.fromJson(reader)
					vAcc_set = true
				}
				6 -> {
					// vel
					vel = nullableFloatAdapter.fromJson(reader)
					vel_set = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result = GpsEntry()
		return result.apply {
			this.alt = if (alt_set) alt else this.alt
			this.hAcc = if (hAcc_set) hAcc else this.hAcc
			this.lat = if (lat_set) lat else this.lat
			this.lon = if (lon_set) lon else this.lon
			this.timestamp = if (timestamp_set) timestamp else this.timestamp
			this.vAcc = if (vAcc_set) vAcc else this.vAcc
			this.vel = if (vel_set) vel else this.vel
		}
	}

	override fun toJson(writer: JsonWriter, value: GpsEntry?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("alt")
		nullableDoubleAdapter.toJson(writer, value.alt)
		writer.name("hAcc")
		nullableFloatAdapter.toJson(writer, value.hAcc)
		writer.name("lat")
		nullableDoubleAdapter.toJson(writer, value.lat)
		writer.name("lon")
		nullableDoubleAdapter.toJson(writer, value.lon)
		writer.name("timestamp")
		nullableDateAdapter.toJson(writer, value.timestamp)
		writer.name("vAcc")
		nullableFloatAdapter.toJson(writer, value.vAcc)
		writer.name("vel")
		nullableFloatAdapter.toJson(writer, value.vel)
		writer.endObject()
	}
}
