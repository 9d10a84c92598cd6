/*
 * Holds a flat set of EXIF-style attributes (audio format, camera make and model, GPS references,
 * duration, orientation) as nullable, mutable properties that Moshi maps one to one onto JSON keys
 * of the same names. Every property starts as null, so a field absent from the input stays null.
 * The class is Serializable, so instances can also pass through Java serialization, for example
 * when nested inside VideoMetaData.
 */
package com.lorberio.lib.json.videoMetadataObjects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ExifValues : Serializable {
    @Json(name = "audioChannels")
    var audioChannels: Int? = null

    @Json(name = "audioFormat")
    var audioFormat: String? = null

    @Json(name = "audioSampleRate")
    var audioSampleRate: Int? = null

    @Json(name = "bitDepth")
    var bitDepth: Int? = null

    @Json(name = "cameraIdentifier")
    var cameraIdentifier: String? = null

    @Json(name = "dateTimeDigitized")
    var dateTimeDigitized: String? = null

    @Json(name = "frameReadoutRate")
    var frameReadoutRate: Int? = null

    @Json(name = "gpsLatitude")
    var gpsLatitude: String? = null

    @Json(name = "gpsLatitudeRef")
    var gpsLatitudeRef: String? = null

    @Json(name = "gpsLongitude")
    var gpsLongitude: String? = null

    @Json(name = "gpsLongitudeRef")
    var gpsLongitudeRef: String? = null

    @Json(name = "make")
    var make: String? = null

    @Json(name = "mediaDuration")
    var mediaDuration: Int? = null

    @Json(name = "model")
    var model: String? = null

    @Json(name = "orientation")
    var orientation: Int? = null

    @Json(name = "osSoftwareVersion")
    var osSoftwareVersion: String? = null
}
