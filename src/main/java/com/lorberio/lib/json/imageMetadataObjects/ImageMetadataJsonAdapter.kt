/*
 * Converts ImageMetadata to and from a JSON object with nineteen named properties, each handled by
 * a Moshi adapter built once in the constructor for its declared type. fromJson walks the object
 * key by key and keeps each decoded value together with a flag saying the key appeared. Only after
 * the object is closed does it create a default ImageMetadata and overwrite the properties whose
 * keys were present. toJson writes every property back in a fixed order through the same adapters.
 * The two Boolean properties share one adapter, and the seven String properties share another.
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
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Needs a Moshi instance that can supply adapters for every nested type; the lookups run in the
 * property initializers, so a type Moshi cannot handle makes construction throw.
 */
class ImageMetadataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ImageMetadata>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the
     * numbered branches in fromJson; a key not in the list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "basicMediaFileData",
        "connectedWifi",
        "contentHash",
        "deviceConnectivity",
        "deviceIntegrityChecks",
        "exifValues",
        "extensions",
        "focusPointData",
        "gps",
        "make",
        "mediaType",
        "model",
        "nonce",
        "pHash",
        "platform",
        "polledSensors",
        "postCapture",
        "lorberioAppData",
        "lorberioCaptured"
    )

    private val nullableBasicFileDataAdapter: JsonAdapter<BasicFileData?> =
        moshi.adapter(BasicFileData::class.java, emptySet(), "basicMediaFileData")

    private val nullableConnectedWiFiAdapter: JsonAdapter<ConnectedWiFi?> =
        moshi.adapter(ConnectedWiFi::class.java, emptySet(), "connectedWifi")

    /**
     * Shared by all seven String properties, from contentHash to platform; the "contentHash" label
     * is only the name this adapter was requested under.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "contentHash")

    private val nullableDeviceConnectivityAdapter: JsonAdapter<DeviceConnectivity?> =
        moshi.adapter(DeviceConnectivity::class.java, emptySet(), "deviceConnectivity")

    private val nullableDeviceIntegrityChecksAdapter: JsonAdapter<DeviceIntegrityChecks?> =
        moshi.adapter(DeviceIntegrityChecks::class.java, emptySet(), "deviceIntegrityChecks")

    private val nullableExifValuesAdapter: JsonAdapter<ExifValues?> =
        moshi.adapter(ExifValues::class.java, emptySet(), "exifValues")

    /**
     * Decodes the extensions object as a plain map. Through Moshi's standard handling of Any,
     * nested objects become maps, arrays become lists and numbers become Double, so {"count": 3}
     * reads back as 3.0.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java
            ),
            emptySet(),
            "extensions"
        )

    private val nullableFocusPointDataAdapter: JsonAdapter<FocusPointData?> =
        moshi.adapter(FocusPointData::class.java, emptySet(), "focusPointData")

    private val nullableGpsAdapter: JsonAdapter<Gps?> =
        moshi.adapter(Gps::class.java, emptySet(), "gps")

    private val nullablePolledSensorsAdapter: JsonAdapter<PolledSensors?> =
        moshi.adapter(PolledSensors::class.java, emptySet(), "polledSensors")

    /**
     * The boxed Boolean type lets a JSON null decode to null. postCapture and lorberioCaptured
     * share this adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "postCapture")

    private val nullableLorberioAppDataAdapter: JsonAdapter<LorberioAppData?> =
        moshi.adapter(LorberioAppData::class.java, emptySet(), "lorberioAppData")

    override fun toString(): String = "GeneratedJsonAdapter(ImageMetadata)"

    /**
     * Any key may be missing, repeated or null. A missing key leaves the ImageMetadata default, a
     * repeated key keeps its last value, and unknown keys are skipped. The reader must be at an
     * object, or beginObject throws.
     */
    override fun fromJson(reader: JsonReader): ImageMetadata {
        // Decoded values are held here until the whole object has been read, because the target
        // instance is created only afterwards.
        var basicMediaFileData: BasicFileData? = null
        var connectedWifi: ConnectedWiFi? = null
        var contentHash: String? = null
        var deviceConnectivity: DeviceConnectivity? = null
        var deviceIntegrityChecks: DeviceIntegrityChecks? = null
        var exifValues: ExifValues? = null
        var extensions: Map<String, Any>? = null
        var focusPointData: FocusPointData? = null
        var gps: Gps? = null
        var make: String? = null
        var mediaType: String? = null
        var model: String? = null
        var nonce: String? = null
        var pHash: String? = null
        var platform: String? = null
        var polledSensors: PolledSensors? = null
        var postCapture: Boolean? = null
        var lorberioAppData: LorberioAppData? = null
        var lorberioCaptured: Boolean? = null

        // Each flag becomes 1 once its key has been seen, even when the value is a JSON null; this
        // separates "absent" (keep the default) from "explicitly null" (set to null) for most
        // properties.
        var basicMediaFileDataSet = 0
        var connectedWifiSet = 0
        var contentHashSet = 0
        var deviceConnectivitySet = 0
        var deviceIntegrityChecksSet = 0
        var exifValuesSet = 0
        var extensionsSet = 0
        var focusPointDataSet = 0
        var gpsSet = 0
        var makeSet = 0
        var mediaTypeSet = 0
        var modelSet = 0
        var nonceSet = 0
        var pHashSet = 0
        var platformSet = 0
        var polledSensorsSet = 0
        var postCaptureSet = 0
        var lorberioAppDataSet = 0
        var lorberioCapturedSet = 0

        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch consumes exactly one value, so the reader is left on the next key.
            when (reader.selectName(options)) {
                0 -> {
                    basicMediaFileData = nullableBasicFileDataAdapter.fromJson(reader)
                    basicMediaFileDataSet = 1
                }
                1 -> {
                    connectedWifi = nullableConnectedWiFiAdapter.fromJson(reader)
                    connectedWifiSet = 1
                }
                2 -> {
                    contentHash = nullableStringAdapter.fromJson(reader)
                    contentHashSet = 1
                }
                3 -> {
                    deviceConnectivity = nullableDeviceConnectivityAdapter.fromJson(reader)
                    deviceConnectivitySet = 1
                }
                4 -> {
                    deviceIntegrityChecks = nullableDeviceIntegrityChecksAdapter.fromJson(reader)
                    deviceIntegrityChecksSet = 1
                }
                5 -> {
                    exifValues = nullableExifValuesAdapter.fromJson(reader)
                    exifValuesSet = 1
                }
                6 -> {
                    extensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    extensionsSet = 1
                }
                7 -> {
                    focusPointData = nullableFocusPointDataAdapter.fromJson(reader)
                    focusPointDataSet = 1
                }
                8 -> {
                    gps = nullableGpsAdapter.fromJson(reader)
                    gpsSet = 1
                }
                9 -> {
                    make = nullableStringAdapter.fromJson(reader)
                    makeSet = 1
                }
                10 -> {
                    mediaType = nullableStringAdapter.fromJson(reader)
                    mediaTypeSet = 1
                }
                11 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    modelSet = 1
                }
                12 -> {
                    nonce = nullableStringAdapter.fromJson(reader)
                    nonceSet = 1
                }
                13 -> {
                    pHash = nullableStringAdapter.fromJson(reader)
                    pHashSet = 1
                }
                14 -> {
                    platform = nullableStringAdapter.fromJson(reader)
                    platformSet = 1
                }
                15 -> {
                    polledSensors = nullablePolledSensorsAdapter.fromJson(reader)
                    polledSensorsSet = 1
                }
                16 -> {
                    postCapture = nullableBooleanAdapter.fromJson(reader)
                    postCaptureSet = 1
                }
                17 -> {
                    lorberioAppData = nullableLorberioAppDataAdapter.fromJson(reader)
                    lorberioAppDataSet = 1
                }
                18 -> {
                    lorberioCaptured = nullableBooleanAdapter.fromJson(reader)
                    lorberioCapturedSet = 1
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> { /* no-op */ }
            }
        }
        reader.endObject()

        // The no-argument constructor supplies the defaults. Inside apply, this.x is that default,
        // while the bare name is the local read from JSON. Example: {"make": null} with no other
        // keys sets make to null and leaves every other property at its default.
        val result = ImageMetadata().apply {
            this.basicMediaFileData = if (basicMediaFileDataSet == 0) this.basicMediaFileData else basicMediaFileData
            this.connectedWifi = if (connectedWifiSet == 0) this.connectedWifi else connectedWifi
            this.contentHash = if (contentHashSet == 0) this.contentHash else contentHash
            this.deviceConnectivity = if (deviceConnectivitySet == 0) this.deviceConnectivity else deviceConnectivity
            this.deviceIntegrityChecks = if (deviceIntegrityChecksSet == 0) this.deviceIntegrityChecks else deviceIntegrityChecks
            this.exifValues = if (exifValuesSet == 0) this.exifValues else exifValues
            this.extensions = if (extensionsSet == 0) this.extensions else extensions
            this.focusPointData = if (focusPointDataSet == 0) this.focusPointData else focusPointData
            this.gps = if (gpsSet == 0) this.gps else gps
            this.make = if (makeSet == 0) this.make else make
            // For mediaType, platform and polledSensors, a JSON null also falls back to the
            // default through the elvis operator, so these three end up null only when their
            // default is null. Example: {"platform": null} keeps the constructor's platform value.
            this.mediaType = if (mediaTypeSet == 0) this.mediaType else mediaType ?: this.mediaType
            this.model = if (modelSet == 0) this.model else model
            this.nonce = if (nonceSet == 0) this.nonce else nonce
            this.pHash = if (pHashSet == 0) this.pHash else pHash
            this.platform = if (platformSet == 0) this.platform else platform ?: this.platform
            this.polledSensors = if (polledSensorsSet == 0) this.polledSensors else polledSensors ?: this.polledSensors
            this.postCapture = if (postCaptureSet == 0) this.postCapture else postCapture
            this.lorberioAppData = if (lorberioAppDataSet == 0) this.lorberioAppData else lorberioAppData
            this.lorberioCaptured = if (lorberioCapturedSet == 0) this.lorberioCaptured else lorberioCaptured
        }
        return result
    }

    /**
     * Writes all nineteen names in the order of the options list and passes null properties to the
     * adapters as null; whether such a name reaches the output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ImageMetadata?) {
        // A null ImageMetadata is rejected; callers that want null output must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("basicMediaFileData")
        nullableBasicFileDataAdapter.toJson(writer, value.basicMediaFileData)

        writer.name("connectedWifi")
        nullableConnectedWiFiAdapter.toJson(writer, value.connectedWifi)

        writer.name("contentHash")
        nullableStringAdapter.toJson(writer, value.contentHash)

        writer.name("deviceConnectivity")
        nullableDeviceConnectivityAdapter.toJson(writer, value.deviceConnectivity)

        writer.name("deviceIntegrityChecks")
        nullableDeviceIntegrityChecksAdapter.toJson(writer, value.deviceIntegrityChecks)

        writer.name("exifValues")
        nullableExifValuesAdapter.toJson(writer, value.exifValues)

        writer.name("extensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value.extensions)

        writer.name("focusPointData")
        nullableFocusPointDataAdapter.toJson(writer, value.focusPointData)

        writer.name("gps")
        nullableGpsAdapter.toJson(writer, value.gps)

        writer.name("make")
        nullableStringAdapter.toJson(writer, value.make)

        writer.name("mediaType")
        nullableStringAdapter.toJson(writer, value.mediaType)

        writer.name("model")
        nullableStringAdapter.toJson(writer, value.model)

        writer.name("nonce")
        nullableStringAdapter.toJson(writer, value.nonce)

        writer.name("pHash")
        nullableStringAdapter.toJson(writer, value.pHash)

        writer.name("platform")
        nullableStringAdapter.toJson(writer, value.platform)

        writer.name("polledSensors")
        nullablePolledSensorsAdapter.toJson(writer, value.polledSensors)

        // postCapture and lorberioCaptured both go through the same Boolean adapter.
        writer.name("postCapture")
        nullableBooleanAdapter.toJson(writer, value.postCapture)

        writer.name("lorberioAppData")
        nullableLorberioAppDataAdapter.toJson(writer, value.lorberioAppData)

        writer.name("lorberioCaptured")
        nullableBooleanAdapter.toJson(writer, value.lorberioCaptured)

        writer.endObject()
    }
}
