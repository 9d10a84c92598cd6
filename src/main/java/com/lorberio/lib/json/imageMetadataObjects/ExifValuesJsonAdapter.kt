/*
 * Converts ExifValues to and from a JSON object field by field, without reflection. fromJson walks
 * the object's keys and matches each against the options table by index. It reads each value with
 * one of four shared type adapters and records both the value and whether the key appeared. Only
 * after the object closes is an ExifValues built and filled. toJson writes all sixteen keys in a
 * fixed order through the same adapters, which are taken from the Moshi instance once at
 * construction and reused for every call.
 */
package com.lorberio.lib.json.imageMetadataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ExifValuesJsonAdapter(moshi: Moshi) : JsonAdapter<ExifValues>() {
    /**
     * Key order here fixes the indices that selectName returns: aperture is 0 and whiteBalance is
     * 15, matching the when branches in fromJson. Inserting a name in the middle would shift every
     * later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aperture",
            "cameraIdentifier", "dateTimeDigitized", "exposure", "flash", "focalLength", "gpsLatitude",
            "gpsLatitudeRef", "gpsLongitude", "gpsLongitudeRef", "iso", "make", "model", "orientation",
            "osSoftwareVersion", "whiteBalance")

    /**
     * Asking for the boxed Double type gives Moshi's null-tolerant adapter, so a JSON null reads
     * as null instead of failing. This one adapter serves aperture, exposure and focalLength, and
     * the trailing name only labels lookup errors.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "aperture")

    /**
     * Shared by all nine string fields, not only cameraIdentifier.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "cameraIdentifier")

    /**
     * Reads flash as a Short, so a number outside -32768..32767, for example 40000, fails the read
     * instead of wrapping.
     */
    private val nullableShortAdapter: JsonAdapter<Short?> = moshi.adapter(Short::class.javaObjectType,
            emptySet(), "flash")

    /**
     * Serves iso, orientation and whiteBalance. A fractional number such as 1.5 is rejected rather
     * than truncated.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "iso")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ExifValues)"
    }

    /**
     * The reader must be positioned at the start of a JSON object, or beginObject throws. A
     * missing key simply leaves its property at the value ExifValues starts with.
     */
    override fun fromJson(reader: JsonReader): ExifValues {
        reader.beginObject()

        var aperture: Double? = null
        // Each _set flag separates a key that is absent from a key that is present with null,
        // since the local alone is null in both cases.
        var aperture_set = false
        var cameraIdentifier: String? = null
        var cameraIdentifier_set = false
        var dateTimeDigitized: String? = null
        var dateTimeDigitized_set = false
        var exposure: Double? = null
        var exposure_set = false
        var flash: Short? = null
        var flash_set = false
        var focalLength: Double? = null
        var focalLength_set = false
        var gpsLatitude: String? = null
        var gpsLatitude_set = false
        var gpsLatitudeRef: String? = null
        var gpsLatitudeRef_set = false
        var gpsLongitude: String? = null
        var gpsLongitude_set = false
        var gpsLongitudeRef: String? = null
        var gpsLongitudeRef_set = false
        var iso: Int? = null
        var iso_set = false
        var make: String? = null
        var make_set = false
        var model: String? = null
        var model_set = false
        var orientation: Int? = null
        var orientation_set = false
        var osSoftwareVersion: String? = null
        var osSoftwareVersion_set = false
        var whiteBalance: Int? = null
        var whiteBalance_set = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key repeats, each occurrence is read and the last one wins.
                    aperture = nullableDoubleAdapter.fromJson(reader)
                    aperture_set = true
                }
                1 -> {
                    cameraIdentifier = nullableStringAdapter.fromJson(reader)
                    cameraIdentifier_set = true
                }
                2 -> {
                    dateTimeDigitized = nullableStringAdapter.fromJson(reader)
                    dateTimeDigitized_set = true
                }
                3 -> {
                    exposure = nullableDoubleAdapter.fromJson(reader)
                    exposure_set = true
                }
                4 -> {
                    flash = nullableShortAdapter.fromJson(reader)
                    flash_set = true
                }
                5 -> {
                    focalLength = nullableDoubleAdapter.fromJson(reader)
                    focalLength_set = true
                }
                6 -> {
                    gpsLatitude = nullableStringAdapter.fromJson(reader)
                    gpsLatitude_set = true
                }
                7 -> {
                    gpsLatitudeRef = nullableStringAdapter.fromJson(reader)
                    gpsLatitudeRef_set = true
                }
                8 -> {
                    gpsLongitude = nullableStringAdapter.fromJson(reader)
                    gpsLongitude_set = true
                }
                9 -> {
                    gpsLongitudeRef = nullableStringAdapter.fromJson(reader)
                    gpsLongitudeRef_set = true
                }
                10 -> {
                    iso = nullableIntAdapter.fromJson(reader)
                    iso_set = true
                }
                11 -> {
                    make = nullableStringAdapter.fromJson(reader)
                    make_set = true
                }
                12 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    model_set = true
                }
                13 -> {
                    orientation = nullableIntAdapter.fromJson(reader)
                    orientation_set = true
                }
                14 -> {
                    osSoftwareVersion = nullableStringAdapter.fromJson(reader)
                    osSoftwareVersion_set = true
                }
                15 -> {
                    whiteBalance = nullableIntAdapter.fromJson(reader)
                    whiteBalance_set = true
                }
            }
        }
        // Consumes the closing brace, so the reader is left on whatever follows this object.
        reader.endObject()
        val result = ExifValues()
        // For an absent key the property keeps its initializer value, and for a present key it
        // takes what was read, even null. With every initializer null, both paths give null; for
        // example, {"iso":null} and {} both leave iso null.
        result.aperture = if (aperture_set) aperture else result.aperture
        result.cameraIdentifier = if (cameraIdentifier_set) cameraIdentifier else result.cameraIdentifier
        result.dateTimeDigitized = if (dateTimeDigitized_set) dateTimeDigitized else result.dateTimeDigitized
        result.exposure = if (exposure_set) exposure else result.exposure
        result.flash = if (flash_set) flash else result.flash
        result.focalLength = if (focalLength_set) focalLength else result.focalLength
        result.gpsLatitude = if (gpsLatitude_set) gpsLatitude else result.gpsLatitude
        result.gpsLatitudeRef = if (gpsLatitudeRef_set) gpsLatitudeRef else result.gpsLatitudeRef
        result.gpsLongitude = if (gpsLongitude_set) gpsLongitude else result.gpsLongitude
        result.gpsLongitudeRef = if (gpsLongitudeRef_set) gpsLongitudeRef else result.gpsLongitudeRef
        result.iso = if (iso_set) iso else result.iso
        result.make = if (make_set) make else result.make
        result.model = if (model_set) model else result.model
        result.orientation = if (orientation_set) orientation else result.orientation
        result.osSoftwareVersion = if (osSoftwareVersion_set) osSoftwareVersion else result.osSoftwareVersion
        result.whiteBalance = if (whiteBalance_set) whiteBalance else result.whiteBalance
        return result
    }

    /**
     * Unlike fromJson, which returns an object whenever it does not throw, this rejects a null
     * value with a NullPointerException. Callers that need null handled use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ExifValues?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        // All sixteen names are written every time, in options order. A null property is written
        // as a null value, and whether that name-null pair appears in the output depends on the
        // writer's serializeNulls setting.
        writer.name("aperture")
        nullableDoubleAdapter.toJson(writer, value.aperture)
        writer.name("cameraIdentifier")
        nullableStringAdapter.toJson(writer, value.cameraIdentifier)
        writer.name("dateTimeDigitized")
        nullableStringAdapter.toJson(writer, value.dateTimeDigitized)
        writer.name("exposure")
        nullableDoubleAdapter.toJson(writer, value.exposure)
        writer.name("flash")
        nullableShortAdapter.toJson(writer, value.flash)
        writer.name("focalLength")
        nullableDoubleAdapter.toJson(writer, value.focalLength)
        writer.name("gpsLatitude")
        nullableStringAdapter.toJson(writer, value.gpsLatitude)
        writer.name("gpsLatitudeRef")
        nullableStringAdapter.toJson(writer, value.gpsLatitudeRef)
        writer.name("gpsLongitude")
        nullableStringAdapter.toJson(writer, value.gpsLongitude)
        writer.name("gpsLongitudeRef")
        nullableStringAdapter.toJson(writer, value.gpsLongitudeRef)
        writer.name("iso")
        nullableIntAdapter.toJson(writer, value.iso)
        writer.name("make")
        nullableStringAdapter.toJson(writer, value.make)
        writer.name("model")
        nullableStringAdapter.toJson(writer, value.model)
        writer.name("orientation")
        nullableIntAdapter.toJson(writer, value.orientation)
        writer.name("osSoftwareVersion")
        nullableStringAdapter.toJson(writer, value.osSoftwareVersion)
        writer.name("whiteBalance")
        nullableIntAdapter.toJson(writer, value.whiteBalance)
        writer.endObject()
    }

}
