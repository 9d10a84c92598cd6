/*
 * Converts LocationGranularity to and from JSON with Moshi, using one adapter per field type that
 * is obtained from the Moshi instance when this adapter is built. Reading collects the five fields
 * into nullable locals as keys arrive in any order and skips unknown keys. It constructs the
 * object after the closing brace and fails if any field was null or absent. Writing emits all five
 * keys in declaration order.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

@Suppress("DEPRECATION")
class LocationGranularityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocationGranularity>() {
    /**
     * Positions 0 to 4 here are the indexes the when branches in fromJson match on, so the names
     * and the branches must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "level", "lat", "lon",
            "text")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

    private val locationLevelAdapter: JsonAdapter<LocationLevel> =
            moshi.adapter(LocationLevel::class.java, emptySet(), "level")

    /**
     * One float adapter serves both lat and lon, and a JSON null for either one throws in its
     * branch.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
            emptySet(), "lat")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "text")

    /**
     * The 43 passed to buildString is only an initial capacity, and the result is
     * GeneratedJsonAdapter(LocationGranularity).
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("LocationGranularity").append(')') }

    override fun fromJson(reader: JsonReader): LocationGranularity {
        var id: UUID? = null
        var level: LocationLevel? = null
        var lat: Float? = null
        var lon: Float? = null
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    level = locationLevelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                }
                2 -> {
                    lat = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
                }
                3 -> {
                    lon = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon", reader)
                }
                4 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so when both id and text are absent the error names
        // id. An object with id, level, lat and lon but no text fails here on text.
        return LocationGranularity(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            level = level ?: throw Util.missingProperty("level", "level", reader),
            lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
            lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
            text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocationGranularity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in declaration order, whatever order they were read in.
        writer.beginObject()
        writer.name("id")
        uUIDAdapter.toJson(writer, value_.id)
        writer.name("level")
        locationLevelAdapter.toJson(writer, value_.level)
        writer.name("lat")
        floatAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        floatAdapter.toJson(writer, value_.lon)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
