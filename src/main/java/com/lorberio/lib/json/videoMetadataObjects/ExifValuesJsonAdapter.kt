/*
 * Converts ExifValues to and from JSON objects for Moshi. Two delegate adapters, one for nullable
 * Ints and one for nullable Strings, are resolved once from the Moshi instance and shared by all
 * sixteen properties. Reading walks the object's keys and matches each one against a prebuilt
 * options table. For each key it records the parsed value plus a flag saying the key was seen, and
 * it builds the result only after the closing brace. Writing emits all sixteen names in a fixed
 * order that mirrors the table. Adding a property means updating the options table, the when
 * branches, the result assembly and toJson together.
 */
package com.lorberio.lib.json.videoMetadataObjects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("DEPRECATED_JAVA_ANNOTATION")
class ExifValuesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExifValues>() {
    /**
     * Index i in this table is the branch number that selectName returns in fromJson, so the order
     * here must match the when branches exactly; for example, "make" is entry 11 and is handled by
     * branch 11. Options pre-encodes the names so matching avoids building a String for each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("audioChannels", "audioFormat", "audioSampleRate",
            "bitDepth", "cameraIdentifier", "dateTimeDigitized", "frameReadoutRate", "gpsLatitude",
            "gpsLatitudeRef", "gpsLongitude", "gpsLongitudeRef", "make", "mediaDuration", "model",
            "orientation", "osSoftwareVersion")

    /**
     * The boxed Integer type is requested so the adapter can produce and accept null. The name
     * passed is only used by Moshi in error messages, even though this one adapter also serves
     * bitDepth, mediaDuration and the other Int fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "audioChannels")

    /**
     * Shared by every String property; the "audioFormat" label is likewise only a hint for error
     * messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "audioFormat")

    /**
     * Expects the reader to sit at the start of a JSON object and consumes it completely. Keys may
     * come in any order, and a key seen twice keeps its last value. A value of the wrong type is
     * left to the delegate adapter to reject, which aborts the whole read.
     */
    override fun fromJson(reader: JsonReader): ExifValues {
        reader.beginObject()
        var audioChannels: Int? = null
        // Each _set flag separates "key absent" from "key present with null": a JSON null sets the
        // value to null and the flag to true.
        var audioChannels_set = false
        var audioFormat: String? = null
        var audioFormat_set = false
        var audioSampleRate: Int? = null
        var audioSampleRate_set = false
        var bitDepth: Int? = null
        var bitDepth_set = false
        var cameraIdentifier: String? = null
        var cameraIdentifier_set = false
        var dateTimeDigitized: String? = null
        var dateTimeDigitized_set = false
        var frameReadoutRate: Int? = null
        var frameReadoutRate_set = false
        var gpsLatitude: String? = null
        var gpsLatitude_set = false
        var gpsLatitudeRef: String? = null
        var gpsLatitudeRef_set = false
        var gpsLongitude: String? = null
        var gpsLongitude_set = false
        var gpsLongitudeRef: String? = null
        var gpsLongitudeRef_set = false
        var make: String? = null
        var make_set = false
        var mediaDuration: Int? = null
        var mediaDuration_set = false
        var model: String? = null
        var model_set = false
        var orientation: Int? = null
        var orientation_set = false
        var osSoftwareVersion: String? = null
        var osSoftwareVersion_set = false
        // hasNext is false at the closing brace, so an empty object {} skips the loop and yields
        // an instance with every property null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped too; otherwise the next selectName would read it
                    // as a name and the reader would fall out of step.
                    reader.skipValue()
                }

                0 -> {
                    audioChannels = nullableIntAdapter.fromJson(reader)
                    audioChannels_set = true
                }

                1 -> {
                    audioFormat = nullableStringAdapter.fromJson(reader)
                    audioFormat_set = true
                }

                2 -> {
                    audioSampleRate = nullableIntAdapter.fromJson(reader)
                    audioSampleRate_set = true
                }

                3 -> {
                    bitDepth = nullableIntAdapter.fromJson(reader)
                    bitDepth_set = true
                }

                4 -> {
                    cameraIdentifier = nullableStringAdapter.fromJson(reader)
                    cameraIdentifier_set = true
                }

                5 -> {
                    dateTimeDigitized = nullableStringAdapter.fromJson(reader)
                    dateTimeDigitized_set = true
                }

                6 -> {
                    frameReadoutRate = nullableIntAdapter.fromJson(reader)
                    frameReadoutRate_set = true
                }

                7 -> {
                    gpsLatitude = nullableStringAdapter.fromJson(reader)
                    gpsLatitude_set = true
                }

                8 -> {
                    gpsLatitudeRef = nullableStringAdapter.fromJson(reader)
                    gpsLatitudeRef_set = true
                }

                9 -> {
                    gpsLongitude = nullableStringAdapter.fromJson(reader)
                    gpsLongitude_set = true
                }

                10 -> {
                    gpsLongitudeRef = nullableStringAdapter.fromJson(reader)
                    gpsLongitudeRef_set = true
                }

                11 -> {
                    make = nullableStringAdapter.fromJson(reader)
                    make_set = true
                }

                12 -> {
                    mediaDuration = nullableIntAdapter.fromJson(reader)
                    mediaDuration_set = true
                }

                13 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    model_set = true
                }

                14 -> {
                    orientation = nullableIntAdapter.fromJson(reader)
                    orientation_set = true
                }

                15 -> {
                    osSoftwareVersion = nullableStringAdapter.fromJson(reader)
                    osSoftwareVersion_set = true
                }

                else -> {}
            }
        }
        // Consumes the closing brace, which must happen before returning so that the caller's
        // reader is positioned after this object.
        reader.endObject()
        // Built with the no-arg constructor so that its initial values act as defaults for keys
        // that never appeared.
        val result = ExifValues()
        // For example, input without "audioChannels" leaves audioChannels_set false and keeps the
        // constructor default, which is null; input with "audioChannels": 2 assigns 2. Every
        // property below follows this same pattern.
        result.audioChannels = if (audioChannels_set) {
            audioChannels
        } else {
            result.audioChannels
        }
        result.audioFormat = if (audioFormat_set) {
            audioFormat
        } else {
            result.audioFormat
        }
        result.audioSampleRate = if (audioSampleRate_set) {
            audioSampleRate
        } else {
            result.audioSampleRate
        }
        result.bitDepth = if (bitDepth_set) {
            bitDepth
        } else {
            result.bitDepth
        }
        result.cameraIdentifier = if (cameraIdentifier_set) {
            cameraIdentifier
        } else {
            result.cameraIdentifier
        }
        result.dateTimeDigitized = if (dateTimeDigitized_set) {
            dateTimeDigitized
        } else {
            result.dateTimeDigitized
        }
        result.frameReadoutRate = if (frameReadoutRate_set) {
            frameReadoutRate
        } else {
            result.frameReadoutRate
        }
        result.gpsLatitude = if (gpsLatitude_set) {
            gpsLatitude
        } else {
            result.gpsLatitude
        }
        result.gpsLatitudeRef = if (gpsLatitudeRef_set) {
            gpsLatitudeRef
        } else {
            result.gpsLatitudeRef
        }
        result.gpsLongitude = if (gpsLongitude_set) {
            gpsLongitude
        } else {
            result.gpsLongitude
        }
        result.gpsLongitudeRef = if (gpsLongitudeRef_set) {
            gpsLongitudeRef
        } else {
            result.gpsLongitudeRef
        }
        result.make = if (make_set) {
            make
        } else {
            result.make
        }
        result.mediaDuration = if (mediaDuration_set) {
            mediaDuration
        } else {
            result.mediaDuration
        }
        result.model = if (model_set) {
            model
        } else {
            result.model
        }
        result.orientation = if (orientation_set) {
            orientation
        } else {
            result.orientation
        }
        result.osSoftwareVersion = if (osSoftwareVersion_set) {
            osSoftwareVersion
        } else {
            result.osSoftwareVersion
        }
        return result
    }

    /**
     * A null value is refused rather than written as JSON null; callers that need null output must
     * wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ExifValues?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether a null property is written as null or dropped together with its name is decided
        // by the writer's serializeNulls setting, not here.
        writer.beginObject()
        writer.name("audioChannels")
        nullableIntAdapter.toJson(writer, value.audioChannels)
        writer.name("audioFormat")
        nullableStringAdapter.toJson(writer, value.audioFormat)
        writer.name("audioSampleRate")
        nullableIntAdapter.toJson(writer, value.audioSampleRate)
        writer.name("bitDepth")
        nullableIntAdapter.toJson(writer, value.bitDepth)
        writer.name("cameraIdentifier")
        nullableStringAdapter.toJson(writer, value.cameraIdentifier)
        writer.name("dateTimeDigitized")
        nullableStringAdapter.toJson(writer, value.dateTimeDigitized)
        writer.name("frameReadoutRate")
        nullableIntAdapter.toJson(writer, value.frameReadoutRate)
        writer.name("gpsLatitude")
        nullableStringAdapter.toJson(writer, value.gpsLatitude)
        writer.name("gpsLatitudeRef")
        nullableStringAdapter.toJson(writer, value.gpsLatitudeRef)
        writer.name("gpsLongitude")
        nullableStringAdapter.toJson(writer, value.gpsLongitude)
        writer.name("gpsLongitudeRef")
        nullableStringAdapter.toJson(writer, value.gpsLongitudeRef)
        writer.name("make")
        nullableStringAdapter.toJson(writer, value.make)
        writer.name("mediaDuration")
        nullableIntAdapter.toJson(writer, value.mediaDuration)
        writer.name("model")
        nullableStringAdapter.toJson(writer, value.model)
        writer.name("orientation")
        nullableIntAdapter.toJson(writer, value.orientation)
        writer.name("osSoftwareVersion")
        nullableStringAdapter.toJson(writer, value.osSoftwareVersion)
        writer.endObject()
    }

    /**
     * Gives a readable name in Moshi error messages and when debugging; 37 is only a capacity hint
     * for the builder.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("ExifValues").append(')')
        }
}
