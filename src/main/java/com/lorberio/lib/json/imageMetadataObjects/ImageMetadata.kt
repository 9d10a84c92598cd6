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

import json.JsonName

/**
 * mediaType, platform and polledSensors are never null by type and are already set by the no-arg
 * constructor. Only the remaining fields stay null until filled.
 */
@JsonClass(generateAdapter = true)
class ImageMetadata : Serializable {
    /**
     * The defaults stay in place when the JSON leaves these keys out.
     */
    @JsonName(name = "mediaType")
    var mediaType: String = "image"
    @JsonName(name = "platform")
    var platform: String = "android"
    @JsonName(name = "make")
    var make: String? = null
    @JsonName(name = "model")
    var model: String? = null
    @JsonName(name = "basicMediaFileData")
    var basicMediaFileData: BasicFileData? = null
    @JsonName(name = "exifValues")
    var exifValues: ExifValues? = null
    @JsonName(name = "gps")
    var gps: Gps? = null
    @JsonName(name = "lorberioAppData")
    var lorberioAppData: LorberioAppData? = null
    @JsonName(name = "deviceIntegrityChecks")
    var deviceIntegrityChecks: DeviceIntegrityChecks? = null
    @JsonName(name = "deviceConnectivity")
    var deviceConnectivity: DeviceConnectivity? = null
    @JsonName(name = "nonce")
    var nonce: String? = null
    @JsonName(name = "contentHash")
    var contentHash: String? = null
    @JsonName(name = "pHash")
    var pHash: String? = null
    @JsonName(name = "lorberioCaptured")
    var lorberioCaptured: Boolean? = null
    @JsonName(name = "connectedWifi")
    var connectedWifi: ConnectedWiFi? = null
    @JsonName(name = "polledSensors")
    var polledSensors: PolledSensors = PolledSensors()
    @JsonName(name = "focusPointData")
    var focusPointData: FocusPointData? = null
    /**
     * Values are untyped. When read back through Moshi, JSON numbers come out as Double and
     * objects come out as maps.
     */
    @JsonName(name = "extensions")
    var extensions: Map<String, Any>? = null
    @JsonName(name = "postCapture")
    var postCapture: Boolean? = null
}
