package com.lorberio.lib.json.imageMetadataObjects

import com.squareup.moshi.JsonClass

import java.io.Serializable

import json.JsonName

/**
 * Every field is nullable and starts as null, so a key missing from the JSON leaves the field null
 * and the object can be built with no arguments.
 */
@JsonClass(generateAdapter = true)
class ExifValues : Serializable {
    @JsonName(name = "aperture")
    var aperture: Double? = null
    @JsonName(name = "cameraIdentifier")
    var cameraIdentifier: String? = null
    @JsonName(name = "dateTimeDigitized")
    var dateTimeDigitized: String? = null
    @JsonName(name = "exposure")
    var exposure: Double? = null
    /**
     * A JSON number outside -32768..32767 fails to read as a Short instead of being cut down.
     */
    @JsonName(name = "flash")
    var flash: Short? = null
    @JsonName(name = "focalLength")
    var focalLength: Double? = null
    @JsonName(name = "gpsLatitude")
    var gpsLatitude: String? = null
    @JsonName(name = "gpsLatitudeRef")
    var gpsLatitudeRef: String? = null
    @JsonName(name = "gpsLongitude")
    var gpsLongitude: String? = null
    @JsonName(name = "gpsLongitudeRef")
    var gpsLongitudeRef: String? = null
    @JsonName(name = "iso")
    var iso: Int? = null
    @JsonName(name = "make")
    var make: String? = null
    @JsonName(name = "model")
    var model: String? = null
    @JsonName(name = "orientation")
    var orientation: Int? = null
    @JsonName(name = "osSoftwareVersion")
    var osSoftwareVersion: String? = null
    @JsonName(name = "whiteBalance")
    var whiteBalance: Int? = null
}
