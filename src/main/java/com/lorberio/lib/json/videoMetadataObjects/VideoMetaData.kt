/*
 * Gathers everything recorded about one media capture into a single JSON-mappable, Serializable
 * object. This covers file data, connectivity and Wi-Fi, integrity checks, EXIF values, focus
 * point data, GPS, polled sensors and app data, plus a content hash and a nonce. Each nested part
 * is its own type with separate JSON handling; this class only ties them together under fixed key
 * names.
 */
package com.lorberio.lib.json.videoMetadataObjects

import com.lorberio.lib.json.popd.FocusPointData
import com.lorberio.lib.json.sharedMedataObjects.BasicFileData
import com.lorberio.lib.json.sharedMedataObjects.ConnectedWiFi
import com.lorberio.lib.json.sharedMedataObjects.DeviceConnectivity
import com.lorberio.lib.json.sharedMedataObjects.DeviceIntegrityChecks
import com.lorberio.lib.json.sharedMedataObjects.Gps
import com.lorberio.lib.json.sharedMedataObjects.PolledSensors
import com.lorberio.lib.json.sharedMedataObjects.LorberioAppData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class VideoMetaData : Serializable {
    @Json(name = "basicMediaFileData")
    var basicMediaFileData: BasicFileData? = null

    @Json(name = "connectedWifi")
    var connectedWifi: ConnectedWiFi? = null

    @Json(name = "contentHash")
    var contentHash: String? = null

    @Json(name = "deviceConnectivity")
    var deviceConnectivity: DeviceConnectivity? = null

    @Json(name = "deviceIntegrityChecks")
    var deviceIntegrityChecks: DeviceIntegrityChecks? = null

    @Json(name = "exifValues")
    var exifValues: ExifValues? = null

    /**
     * Open-ended map for extra keys; because the values are typed as Any, Moshi decodes JSON
     * numbers as Double, objects as maps and arrays as lists.
     */
    @Json(name = "extensions")
    var extensions: Map<String, Any>? = null

    @Json(name = "focusPointData")
    var focusPointData: FocusPointData? = null

    @Json(name = "gps")
    var gps: Gps? = null

    @Json(name = "make")
    var make: String? = null

    /**
     * Unlike the other fields, mediaType and platform start non-null, so a new instance already
     * carries "video" and "android" until they are assigned.
     */
    @Json(name = "mediaType")
    var mediaType: String? = "video"

    @Json(name = "model")
    var model: String? = null

    @Json(name = "nonce")
    var nonce: String? = null

    @Json(name = "platform")
    var platform: String? = "android"

    @Json(name = "polledSensors")
    var polledSensors: PolledSensors? = null

    @Json(name = "postCapture")
    var postCapture: Boolean? = null

    @Json(name = "lorberioAppData")
    var lorberioAppData: LorberioAppData? = null

    @Json(name = "lorberioCaptured")
    var lorberioCaptured: Boolean? = null
}
