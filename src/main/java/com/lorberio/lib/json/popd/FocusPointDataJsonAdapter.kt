/*
 * Converts FocusPointData to and from a JSON object, with one property per key. fromJson walks the
 * object's keys and matches each against options to pick a per-type delegate adapter. It collects
 * the values in locals, then copies them onto a freshly constructed instance. toJson hands every
 * property to the writer under its fixed key, in declaration order, through the same delegates.
 * The delegates come from the Moshi instance passed to the constructor, so its registered adapters
 * decide how strings, booleans and float lists are read and written.
 */
package com.lorberio.lib.json.popd

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * ```
 * class FocusPointData : Serializable {
 *     @Json(name = "algorithm")
 *     var algorithm: String = "5"
 *
 *     @Json(name ="calibration")
 *     var calibration: String? = null
 *
 *     @Json(name ="excessiveMovement")
 *     var excessiveMovement: Boolean? = null
 *
 *     @Json(name ="focalMap")
 *     var focalMap: List<Float>? = null
 *
 *     @Json(name ="testSuccess")
 *     var testSuccess: Boolean? = null
 * }
 * ```
 */
class FocusPointDataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<FocusPointData>() {
    /**
     * The index order here must match the when branches in fromJson: selectName returns 0 for
     * algorithm through 4 for testSuccess, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("algorithm", "calibration",
            "excessiveMovement", "focalMap", "testSuccess")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "algorithm")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "calibration")

    /**
     * Uses the boxed Boolean type, so a JSON null maps to null; excessiveMovement and testSuccess
     * share this adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "excessiveMovement")

    /**
     * Builds the List<Float> type so that Moshi supplies a list adapter whose elements are read as
     * boxed floats.
     */
    private val nullableListOfFloatAdapter: JsonAdapter<List<Float>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            Float::class.javaObjectType), emptySet(), "focalMap")

    override fun toString(): String = "GeneratedJsonAdapter(FocusPointData)"

    override fun fromJson(reader: JsonReader): FocusPointData {
        reader.beginObject()
        var algorithm: String? = null
        var calibration: String? = null
        var calibrationSet = false
        var excessiveMovement: Boolean? = null
        var excessiveMovementSet = false
        var focalMap: List<Float>? = null
        var focalMapSet = false
        var testSuccess: Boolean? = null
        var testSuccessSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    algorithm = stringAdapter.fromJson(reader)
                    // A JSON null for algorithm throws the JsonDataException built by
                    // Util.unexpectedNull, which names the property, because the field is
                    // non-null.
                    if (algorithm == null) {
                        throw Util.unexpectedNull("algorithm", "algorithm", reader)
                    }
                }
                1 -> {
                    calibration = nullableStringAdapter.fromJson(reader)
                    // The flag records that the key appeared, even with a null value; a repeated
                    // key overwrites the earlier value.
                    calibrationSet = true
                }
                2 -> {
                    excessiveMovement = nullableBooleanAdapter.fromJson(reader)
                    excessiveMovementSet = true
                }
                3 -> {
                    focalMap = nullableListOfFloatAdapter.fromJson(reader)
                    focalMapSet = true
                }
                4 -> {
                    testSuccess = nullableBooleanAdapter.fromJson(reader)
                    testSuccessSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result = FocusPointData()
        // algorithm is null here only if the key was absent, because a present null has already
        // thrown, so the constructor default "5" stays; for example, {"calibration":null} gives
        // algorithm "5" and calibration null.
        result.algorithm = algorithm ?: result.algorithm
        result.calibration = if (calibrationSet) calibration else result.calibration
        result.excessiveMovement = if (excessiveMovementSet) excessiveMovement else
                result.excessiveMovement
        result.focalMap = if (focalMapSet) focalMap else result.focalMap
        result.testSuccess = if (testSuccessSet) testSuccess else result.testSuccess
        return result
    }

    override fun toJson(writer: JsonWriter, value_: FocusPointData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("algorithm")
        stringAdapter.toJson(writer, value_.algorithm)

        writer.name("calibration")
        nullableStringAdapter.toJson(writer, value_.calibration)

        writer.name("excessiveMovement")
        nullableBooleanAdapter.toJson(writer, value_.excessiveMovement)

        writer.name("focalMap")
        nullableListOfFloatAdapter.toJson(writer, value_.focalMap)

        writer.name("testSuccess")
        nullableBooleanAdapter.toJson(writer, value_.testSuccess)

        writer.endObject()
    }
}
