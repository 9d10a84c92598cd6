/*
 * Describes the metadata record for one image. It holds fixed mediaType and platform labels,
 * device make and model, and nested objects for file data, EXIF values, GPS, app data, integrity
 * checks, connectivity, Wi-Fi, polled sensors and focus points. It also carries hashes, a nonce
 * and an open extensions map. Moshi maps each property to the JSON key of the same name.
 */
package com.lorberio.lib.json.imageMetadataObjects

import com.lorberio.lib.json.popd.FocusPointData
import com.lorberio.lib.json.sharedMedataObjects.BasicFileData
import com.lorberio.lib.json.sharedMedataObjects.ConnectedWiFi
import com.lorberio.lib.json.sharedMedataObjects.DeviceConnectivity
import com.lorberio.lib.json.sharedMedataObjects.DeviceIntegrityChecks
import com.lorberio.lib.json.sharedMedataObjects.Gps
import com.lorberio.lib.json.sharedMedataObjects.PolledSensors
import com.lorberio.lib.json.sharedMedataObjects.LorberioAppData
import com.squareup.moshi.JsonClass

import java.io.Serializable

import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
class ImageMetadata : Serializable {
    /**
     * mediaType, platform and polledSensors are non-null and start with a value, so a freshly
     * built instance already carries them; every other property starts null.
     */
    @Json(name = "mediaType")
    var mediaType: String = "image"
    @Json(name = "platform")
    var platform: String = "android"
    @Json(name = "make")
    var make: String? = null
    @Json(name = "model")
    var model: String? = null
    @Json(name = "basicMediaFileData")
    var basicMediaFileData: BasicFileData? = null
    @Json(name = "exifValues")
    var exifValues: ExifValues? = null
    @Json(name = "gps")
    var gps: Gps? = null
    @Json(name = "lorberioAppData")
    var lorberioAppData: LorberioAppData? = null
    @Json(name = "deviceIntegrityChecks")
    var deviceIntegrityChecks: DeviceIntegrityChecks? = null
    @Json(name = "deviceConnectivity")
    var deviceConnectivity: DeviceConnectivity? = null
    @Json(name = "nonce")
    var nonce: String? = null
    @Json(name = "contentHash")
    var contentHash: String? = null
    @Json(name = "pHash")
    var pHash: String? = null
    @Json(name = "lorberioCaptured")
    var lorberioCaptured: Boolean? = null
    @Json(name = "connectedWifi")
    var connectedWifi: ConnectedWiFi? = null
    @Json(name = "polledSensors")
    var polledSensors: PolledSensors = PolledSensors()
    @Json(name = "focusPointData")
    var focusPointData: FocusPointData? = null
    /**
     * Values of type Any decode through Moshi's standard handling of untyped JSON, so nested
     * objects arrive as maps, arrays as lists and every number as a Double.
     */
    @Json(name = "extensions")
    var extensions: Map<String, Any>? = null
    @Json(name = "postCapture")
    var postCapture: Boolean? = null
}
