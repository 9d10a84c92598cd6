/*
 * Converts GranularityResponse to and from JSON with Moshi. Each list goes to a list adapter that
 * is resolved once from the Moshi instance at construction. Reading walks the object's keys, holds
 * the two lists in nullable locals and builds the response only after the closing brace. Writing
 * emits both keys in a fixed order.
 */
package com.lorberio.lib.snapshot.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class GranularityResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GranularityResponse>() {
    /**
     * Index 0 is locations and 1 is timeFormats, and the when branches match the index that
     * selectName returns, so reordering these names breaks that mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("locations", "timeFormats")

    private val listOfLocationGranularityAdapter: JsonAdapter<List<LocationGranularity>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            LocationGranularity::class.java), emptySet(), "locations")

    private val listOfTimeGranularityAdapter: JsonAdapter<List<TimeGranularity>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TimeGranularity::class.java),
            emptySet(), "timeFormats")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("GranularityResponse").append(')') }

    /**
     * A repeated key overwrites the earlier value, because each match simply reassigns the local.
     */
    override fun fromJson(reader: JsonReader): GranularityResponse {
        var locations: List<LocationGranularity>? = null
        var timeFormats: List<TimeGranularity>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null throws unexpectedNull at once, while an
                    // absent key is reported only after the loop ends.
                    locations = listOfLocationGranularityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locations", "locations", reader)
                }
                1 -> {
                    timeFormats = listOfTimeGranularityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeFormats", "timeFormats", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"locations": [], "x": 1} skips x and then fails here with missingProperty
        // for timeFormats.
        return GranularityResponse(
            locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
            timeFormats = timeFormats ?: throw Util.missingProperty("timeFormats", "timeFormats",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GranularityResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locations")
        listOfLocationGranularityAdapter.toJson(writer, value_.locations)
        writer.name("timeFormats")
        listOfTimeGranularityAdapter.toJson(writer, value_.timeFormats)
        writer.endObject()
    }
}
