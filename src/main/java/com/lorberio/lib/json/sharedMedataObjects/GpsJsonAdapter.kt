/*
 * Converts Gps to and from JSON with Moshi. fromJson reads keys in any order, selects each by its
 * index in options, parses it with a per-type adapter and flags it as seen. After endObject it
 * copies the flagged values into a new Gps. The four Double? fields share one adapter, while
 * gpsTime and velocity get Long? and Int? adapters. toJson writes all seven keys in options order
 * and throws on a null Gps.
 */
package com.lorberio.lib.json.sharedMedataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GpsJsonAdapter(
		moshi: Moshi
        ) : JsonAdapter<Gps>() {
	/**
	 * Positions here drive the when below: 0 alt, 1 gpsTime, 2 hAcc, 3 lat, 4 lon, 5 vAcc, 6
	 * velocity.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("alt",
			"gpsTime",
			"hAcc",
			"lat",
			"lon",
			"vAcc",
			"velocity")

	private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
			emptySet(), "alt")

	/**
	 * gpsTime is read as a whole number into a Long, so values beyond Int range still fit.
	 */
	private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
			emptySet(), "gpsTime")

	/**
	 * velocity is read as a whole number, so a JSON value such as 2.5 makes the Int adapter throw
	 * rather than truncate.
	 */
	private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
			emptySet(), "velocity")

	override fun toString(): String = "GeneratedJsonAdapter(Gps)"

	override fun fromJson(reader: JsonReader): Gps {
		var alt: Double? = null
		var gpsTime: Long? = null
		var hAcc: Double? = null
		var lat: Double? = null
		var lon: Double? = null
		var vAcc: Double? = null
		var velocity: Int? = null
		var alt_set = false
		var gpsTime_set = false
		var hAcc_set = false
		var lat_set = false
		var lon_set = false
		var vAcc_set = false
		var velocity_set = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// alt
					alt = nullableDoubleAdapter.fromJson(reader)
					alt_set = true
				}
				1 -> {
					// gpsTime
					gpsTime = nullableLongAdapter.fromJson(reader)
					gpsTime_set = true
				}
				2 -> {
					// hAcc
					hAcc = nullableDoubleAdapter.fromJson(reader)
					hAcc_set = true
				}
				3 -> {
					// lat
					lat = nullableDoubleAdapter.fromJson(reader)
					lat_set = true
				}
				4 -> {
					// lon
					lon = nullableDoubleAdapter.fromJson(reader)
					lon_set = true
				}
				5 -> {
					// vAcc
					vAcc = nullableDoubleAdapter.fromJson(reader)
					vAcc_set = true
				}
				6 -> {
					// velocity
					velocity = nullableIntAdapter.fromJson(reader)
					velocity_set = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result = Gps()
		return result.apply {
			this.alt = if (alt_set) alt else this.alt
			this.gpsTime = if (gpsTime_set) gpsTime else this.gpsTime
			this.hAcc = if (hAcc_set) hAcc else this.hAcc
			this.lat = if (lat_set) lat else this.lat
			this.lon = if (lon_set) lon else this.lon
			this.vAcc = if (vAcc_set) vAcc else this.vAcc
			// velocity stays null when its key is missing or is given as null.
			this.velocity = if (velocity_set) velocity else this.velocity
		}
	}

	override fun toJson(writer: JsonWriter, value: Gps?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("alt")
		nullableDoubleAdapter.toJson(writer, value.alt)
		writer.name("gpsTime")
		nullableLongAdapter.toJson(writer, value.gpsTime)
		writer.name("hAcc")
		nullableDoubleAdapter.toJson(writer, value.hAcc)
		writer.name("lat")
		nullableDoubleAdapter.toJson(writer, value.lat)
		writer.name("lon")
		nullableDoubleAdapter.toJson(writer, value.lon)
		writer.name("vAcc")
		nullableDoubleAdapter.toJson(writer, value.vAcc)
		writer.name("velocity")
		nullableIntAdapter.toJson(writer, value.velocity)
		writer.endObject()
	}
}
