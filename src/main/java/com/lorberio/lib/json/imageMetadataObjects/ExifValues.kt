/*
 * Holds the EXIF-style readings of one image as sixteen optional values, each mapped to a JSON key
 * of the same name. ExifValuesJsonAdapter reads and writes it, and ImageMetadata nests it under
 * exifValues. Every property starts as null, so an absent key and an explicit null end up the
 * same.
 */
package com.lorberio.lib.json.imageMetadataObjects

import com.squareup.moshi.JsonClass

import java.io.Serializable

import com.squareup.moshi.Json

/**
 * With generateAdapter set, Moshi looks for an adapter class named ExifValuesJsonAdapter in this
 * package instead of reading the class by reflection.
 */
@JsonClass(generateAdapter = true)
class ExifValues : Serializable {
    @Json(name = "aperture")
    var aperture: Double? = null
    @Json(name = "cameraIdentifier")
    var cameraIdentifier: String? = null
    @Json(name = "dateTimeDigitized")
    var dateTimeDigitized: String? = null
    @Json(name = "exposure")
    var exposure: Double? = null
    @Json(name = "flash")
    var flash: Short? = null
    @Json(name = "focalLength")
    var focalLength: Double? = null
    @Json(name = "gpsLatitude")
    var gpsLatitude: String? = null
    @Json(name = "gpsLatitudeRef")
    var gpsLatitudeRef: String? = null
    @Json(name = "gpsLongitude")
    var gpsLongitude: String? = null
    @Json(name = "gpsLongitudeRef")
    var gpsLongitudeRef: String? = null
    @Json(name = "iso")
    var iso: Int? = null
    @Json(name = "make")
    var make: String? = null
    @Json(name = "model")
    var model: String? = null
    @Json(name = "orientation")
    var orientation: Int? = null
    @Json(name = "osSoftwareVersion")
    var osSoftwareVersion: String? = null
    @Json(name = "whiteBalance")
    var whiteBalance: Int? = null
}
