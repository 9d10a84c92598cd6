/*
 * Converts VideoMetaData to and from JSON with Moshi, handing each of the eighteen named
 * properties to a per-type adapter built once in the constructor. Reading walks the object key by
 * key and matches names against the options table by index. It records each value and also whether
 * its key appeared, so absent keys keep the no-argument constructor's defaults while explicit
 * nulls overwrite them. Writing emits every property in the same order as the options table. The
 * options list, the when branches in fromJson and the names in toJson must stay aligned, or a
 * value is routed to the wrong property or adapter.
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
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The Moshi instance is used only to resolve the nested adapters below and is not kept as a
 * property. The adapter holds no per-call state, so one instance can serve repeated reads and
 * writes.
 */
class VideoMetaDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoMetaData>() {
    /**
     * JsonReader.Options pre-encodes these names so selectName can match a key without building a
     * string. Each name's position is the index fromJson switches on: "make" is 9 and
     * "lorberioCaptured" is 17.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("basicMediaFileData",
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
        "platform",
        "polledSensors",
        "postCapture",
        "lorberioAppData",
        "lorberioCaptured")

    /**
     * The third argument only names the property for Moshi's error reporting; the class alone
     * decides which adapter is returned.
     */
    private val nullableBasicFileDataAdapter: JsonAdapter<BasicFileData?> =
        moshi.adapter(BasicFileData::class.java, emptySet(), "basicMediaFileData")

    private val nullableConnectedWiFiAdapter: JsonAdapter<ConnectedWiFi?> =
        moshi.adapter(ConnectedWiFi::class.java, emptySet(), "connectedWifi")

    /**
     * This one String adapter is reused for all six string properties (contentHash, make,
     * mediaType, model, nonce, platform), so its label names only the first.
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
     * Types.newParameterizedType builds the Map<String, Any> type so Moshi supplies its map
     * adapter. Values are decoded generically, so JSON numbers arrive as Double, objects as maps
     * and arrays as lists.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java), emptySet(), "extensions")

    private val nullableFocusPointDataAdapter: JsonAdapter<FocusPointData?> =
        moshi.adapter(FocusPointData::class.java, emptySet(), "focusPointData")

    private val nullableGpsAdapter: JsonAdapter<Gps?> =
        moshi.adapter(Gps::class.java, emptySet(), "gps")

    private val nullablePolledSensorsAdapter: JsonAdapter<PolledSensors?> =
        moshi.adapter(PolledSensors::class.java, emptySet(), "polledSensors")

    /**
     * postCapture and lorberioCaptured share this adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType,  emptySet(), "postCapture")

    private val nullableLorberioAppDataAdapter: JsonAdapter<LorberioAppData?> =
        moshi.adapter(LorberioAppData::class.java,  emptySet(), "lorberioAppData")

    /**
     * Readable label only; it plays no part in reading or writing.
     */
    override fun toString(): String = "GeneratedJsonAdapter(VideoMetaData)"

    /**
     * The reader must be positioned at a JSON object. Failures from nested adapters propagate
     * unchanged. Each property gets a value slot plus a Set flag because null cannot mean "absent"
     * here: {"gps": null} must clear gps, while {} must keep the constructor's default.
     */
    override fun fromJson(reader: JsonReader): VideoMetaData {
        var basicMediaFileData: BasicFileData? = null
        var basicMediaFileDataSet: Boolean = false

        var connectedWifi: ConnectedWiFi? = null
        var connectedWifiSet: Boolean = false

        var contentHash: String? = null
        var contentHashSet: Boolean = false

        var deviceConnectivity: DeviceConnectivity? = null
        var deviceConnectivitySet: Boolean = false

        var deviceIntegrityChecks: DeviceIntegrityChecks? = null
        var deviceIntegrityChecksSet: Boolean = false

        var exifValues: ExifValues? = null
        var exifValuesSet: Boolean = false

        var extensions: Map<String, Any>? = null
        var extensionsSet: Boolean = false

        var focusPointData: FocusPointData? = null
        var focusPointDataSet: Boolean = false

        var gps: Gps? = null
        var gpsSet: Boolean = false

        var make: String? = null
        var makeSet: Boolean = false

        var mediaType: String? = null
        var mediaTypeSet: Boolean = false

        var model: String? = null
        var modelSet: Boolean = false

        var nonce: String? = null
        var nonceSet: Boolean = false

        var platform: String? = null
        var platformSet: Boolean = false

        var polledSensors: PolledSensors? = null
        var polledSensorsSet: Boolean = false

        var postCapture: Boolean? = null
        var postCaptureSet: Boolean = false

        var lorberioAppData: LorberioAppData? = null
        var lorberioAppDataSet: Boolean = false

        var lorberioCaptured: Boolean? = null
        var lorberioCapturedSet: Boolean = false

        // beginObject fails if the next token is not the start of an object, so arrays or scalars
        // at this position are rejected before any property is read.
        reader.beginObject()
        // A repeated key is read again and the later value wins, so {"nonce":"a","nonce":"b"}
        // yields nonce "b".
        while (reader.hasNext()) {
            // selectName returns the index of the matching option, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> {
                    // The nested adapter consumes the whole value, including any inner objects, so
                    // the reader is left at the next key.
                    basicMediaFileData = nullableBasicFileDataAdapter.fromJson(reader)
                    basicMediaFileDataSet = true
                }
                1 -> {
                    connectedWifi = nullableConnectedWiFiAdapter.fromJson(reader)
                    connectedWifiSet = true
                }
                2 -> {
                    contentHash = nullableStringAdapter.fromJson(reader)
                    contentHashSet = true
                }
                3 -> {
                    deviceConnectivity = nullableDeviceConnectivityAdapter.fromJson(reader)
                    deviceConnectivitySet = true
                }
                4 -> {
                    deviceIntegrityChecks = nullableDeviceIntegrityChecksAdapter.fromJson(reader)
                    deviceIntegrityChecksSet = true
                }
                5 -> {
                    exifValues = nullableExifValuesAdapter.fromJson(reader)
                    exifValuesSet = true
                }
                6 -> {
                    extensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    extensionsSet = true
                }
                7 -> {
                    focusPointData = nullableFocusPointDataAdapter.fromJson(reader)
                    focusPointDataSet = true
                }
                8 -> {
                    gps = nullableGpsAdapter.fromJson(reader)
                    gpsSet = true
                }
                9 -> {
                    make = nullableStringAdapter.fromJson(reader)
                    makeSet = true
                }
                10 -> {
                    mediaType = nullableStringAdapter.fromJson(reader)
                    mediaTypeSet = true
                }
                11 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    modelSet = true
                }
                12 -> {
                    nonce = nullableStringAdapter.fromJson(reader)
                    nonceSet = true
                }
                13 -> {
                    platform = nullableStringAdapter.fromJson(reader)
                    platformSet = true
                }
                14 -> {
                    polledSensors = nullablePolledSensorsAdapter.fromJson(reader)
                    polledSensorsSet = true
                }
                15 -> {
                    postCapture = nullableBooleanAdapter.fromJson(reader)
                    postCaptureSet = true
                }
                16 -> {
                    lorberioAppData = nullableLorberioAppDataAdapter.fromJson(reader)
                    lorberioAppDataSet = true
                }
                17 -> {
                    lorberioCaptured = nullableBooleanAdapter.fromJson(reader)
                    lorberioCapturedSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the entire value, including nested objects or arrays, so
                    // extra keys never abort parsing.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, leaving the reader just past this object for
        // whatever encloses it.
        reader.endObject()
        // VideoMetaData needs a no-argument constructor and mutable properties; its initial values
        // serve as the defaults for keys the JSON omitted.
        val result = VideoMetaData()
        // When the key was absent, the property is assigned to itself and keeps its default; when
        // present, even a JSON null is stored.
        result.basicMediaFileData = if (basicMediaFileDataSet) basicMediaFileData else result.basicMediaFileData
        result.connectedWifi = if (connectedWifiSet) connectedWifi else result.connectedWifi
        result.contentHash = if (contentHashSet) contentHash else result.contentHash
        result.deviceConnectivity = if (deviceConnectivitySet) deviceConnectivity else result.deviceConnectivity
        result.deviceIntegrityChecks = if (deviceIntegrityChecksSet) deviceIntegrityChecks else result.deviceIntegrityChecks
        result.exifValues = if (exifValuesSet) exifValues else result.exifValues
        result.extensions = if (extensionsSet) extensions else result.extensions
        result.focusPointData = if (focusPointDataSet) focusPointData else result.focusPointData
        result.gps = if (gpsSet) gps else result.gps
        result.make = if (makeSet) make else result.make
        result.mediaType = if (mediaTypeSet) mediaType else result.mediaType
        result.model = if (modelSet) model else result.model
        result.nonce = if (nonceSet) nonce else result.nonce
        result.platform = if(platformSet) platform else result.platform
        result.polledSensors = if(polledSensorsSet) polledSensors else result.polledSensors
        result.postCapture = if(postCaptureSet) postCapture else result.postCapture
        result.lorberioAppData = if(lorberioAppDataSet) lorberioAppData else result.lorberioAppData
        result.lorberioCaptured = if(lorberioCapturedSet) lorberioCaptured else result.lorberioCaptured
        return result
    }

    /**
     * All eighteen names are written in options order, whatever their values. Whether a null
     * property appears as "name": null or is dropped depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value: VideoMetaData?) {
        if (value == null) {
            // A null root is rejected rather than written as a JSON null, so callers that need
            // null output must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("basicMediaFileData")
        // Each name must be followed by exactly one value, which the nested adapter writes, null
        // included, before the next name.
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
        // The map goes through Moshi's generic adapter, so each entry value is written according
        // to its runtime type.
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

        writer.name("platform")
        nullableStringAdapter.toJson(writer, value.platform)

        writer.name("polledSensors")
        nullablePolledSensorsAdapter.toJson(writer, value.polledSensors)

        writer.name("postCapture")
        nullableBooleanAdapter.toJson(writer, value.postCapture)

        writer.name("lorberioAppData")
        nullableLorberioAppDataAdapter.toJson(writer, value.lorberioAppData)

        writer.name("lorberioCaptured")
        nullableBooleanAdapter.toJson(writer, value.lorberioCaptured)

        // endObject closes the object opened above and leaves the writer ready for whatever the
        // enclosing adapter writes next.
        writer.endObject()
    }
}
