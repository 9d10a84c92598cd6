/*
 * Gathers device, network, location, sensor and integrity data into image or video metadata and
 * passes it on for hashing and storage. Captured and external images go through processImage,
 * which builds metadata with getImageMetadata and has store serialize it as JSON into the input of
 * an ImageHashWorker job. Videos go through processVideo, which writes the JSON to
 * SharedPreferences keyed by the source file name and enqueues a VideoHashWorker job carrying only
 * that name. The reactive paths handle media already in MediaStore: they fill an extension model
 * on the registered listener, read the original bytes, attach a nonce from the heartbeat table,
 * record a ReactiveFile row and broadcast the content hash. The location and Wi-Fi snapshots are
 * cached in fields shared by all calls. getImageMetadata and startVideoCapture refresh them, while
 * getVideoMetadata reuses whatever is cached.
 */
package com.lorberio.lib

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import com.lorberio.lib.utils.ImageHashUtils
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.broadcast.broadcastToOwnPackage
import entities.ReactiveFile
import app.cai.JpegCaiExtractor
import com.scottyab.rootbeer.RootBeer
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.extensions.cai.model.CAIExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactImageExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactVideoExtensionModel
import com.lorberio.lib.extensions.reactive.model.TimeStamps
import com.lorberio.lib.json.imageMetadataObjects.ExifValues
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadata
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadataJsonAdapter
import com.lorberio.lib.json.popd.FocusPointData
import com.lorberio.lib.json.sharedMedataObjects.BasicFileData
import com.lorberio.lib.json.sharedMedataObjects.ConnectedWiFi
import com.lorberio.lib.json.sharedMedataObjects.DeviceConnectivity
import com.lorberio.lib.json.sharedMedataObjects.DeviceIntegrityChecks
import com.lorberio.lib.json.sharedMedataObjects.Gps
import com.lorberio.lib.json.sharedMedataObjects.LorberioAppData
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaData
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaDataJsonAdapter
import com.lorberio.lib.services.DeviceTimeHeartbeatService
import com.lorberio.lib.services.ImageHashWorker
import com.lorberio.lib.services.VideoHashWorker
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.location.NetworkMonitor
import app.media.VideoMetadataWriter
import mediametadata.JpegHeaderParser
import mediametadata.Mp4MetadataParser
import app.reactive.findNonce
import reactive.queryLong
import sdk.R
import app.sdk.Lorberio
import app.sensors.SensorCollector
import app.sensors.SensorPacker
import app.sensors.TimestampComparator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SrlMetadataManager {

    companion object {
        const val TAG = "SrlMetadataManager"
    }

    val context: Context
    val config: ExecutionMode
    /**
     * Shared by every metadata build, and its highFrequency flag is set to false each time its
     * events are packed.
     */
    val sensorEventManager: SensorCollector

    /**
     * Creates a manager running in the given execution mode.
     */
    constructor(
        context: Context,
        config: ExecutionMode,
    ) {
        this.context = context
        this.config = config
        this.sensorEventManager = SensorCollector(config)
    }

    /**
     * Defaults to ExecutionMode.FULL
     */
    constructor(context: Context) {
        this.context = context
        this.config = ExecutionMode.FULL
        // Unlike the other constructor, the mode is not passed to SensorCollector, so the
        // collector's own default applies.
        this.sensorEventManager = SensorCollector()
    }

    /**
     * Cached Wi-Fi snapshot; while it is null, wifiData queries NetworkMonitor again before giving
     * up.
     */
    private var wifiNetwork: NetworkMonitor.WifiSnapshot? = null
    /**
     * Cached fix used both for the gps block and for the mock-location integrity flag, so the two
     * always describe the same fix.
     */
    private var location: Location? = null

    /**
     * Each setting is read on its own, and a failed settings read becomes null (unknown) instead
     * of aborting the build. The Wi-Fi read has no guard, so an exception there reaches
     * getImageMetadata's catch, where the whole image metadata becomes null, or leaves
     * getVideoMetadata.
     */
    private fun deviceConnectivityData(): DeviceConnectivity {
        val deviceConnectivity = DeviceConnectivity()

        // airplane mode
        val airplaneModeOn = try {
            // The default of 0 makes a missing setting read as off, and any nonzero value counts
            // as on.
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 0
            ) != 0
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        deviceConnectivity.airplaneModeOn = airplaneModeOn

        //mobile data
        deviceConnectivity.isOffline = false
        // The mobile_data lookup defaults to 1, so a missing value counts as enabled. When the SIM
        // is not ready the field is null rather than false, as it is when the lookup throws.
        deviceConnectivity.mobileDataEnabled =
            try {
                // only checked when the SIM is ready
                if ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState ==
                    TelephonyManager.SIM_STATE_READY
                ) {
                    Settings.Global.getInt(
                        context.contentResolver,
                        "mobile_data", 1
                    ) == 1
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        // wifi enabled
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Only whether the radio is switched on; the connected network itself comes from wifiData.
        deviceConnectivity.wifiEnabled = wifiManager.isWifiEnabled

        return deviceConnectivity
    }

    /**
     * Runs RootBeer with logging off and reads the developer-options setting. The mock flag is
     * passed in by the caller, which derives it from the cached location and passes false when
     * there is no fix.
     */
    private fun deviceIntegrityChecksData(fromMockLocationProvider: Boolean): DeviceIntegrityChecks {
        val rootBeer = RootBeer(context)
        rootBeer.setLogging(false)

        val deviceIntegrityChecks = DeviceIntegrityChecks()
        deviceIntegrityChecks.rootBeerIsRooted = rootBeer.isRooted
        deviceIntegrityChecks.rootBeerNoBusyBoxIsRooted = rootBeer.isRooted
        deviceIntegrityChecks.instanceId = InstanceIdProvider.getOrCreateInstanceId(context)

        // Developer options enabled
        deviceIntegrityChecks.developerOptionsEnabled =
            try {
                // A failed read counts as enabled (true), unlike the airplane-mode read, which
                // yields null on failure.
                Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
                ) != 0
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }

        deviceIntegrityChecks.locationMocked =
            fromMockLocationProvider
        return deviceIntegrityChecks
    }

    /**
     * Any exception while building returns null instead of throwing. processImage passes that null
     * on to store, while processImageReactive throws on its !! and ends in its own catch.
     */
    private fun getImageMetadata(
        cameraIdentifier: String?,
        focusPointData: FocusPointData
    ): ImageMetadata? {
        return try {
            val imageMetadata = ImageMetadata()

            imageMetadata.lorberioAppData = getLorberioAppData(context)
            imageMetadata.focusPointData = focusPointData
            // Overwrites the cache even with null, in which case locationData asks the same source
            // once more.
            location = sensorEventManager.locationSource?.lastLocation
            imageMetadata.gps = locationData()

            // basic details for the media file
            val basicMediaFileData = BasicFileData()
            // Processing time, not capture time; processImageReactive replaces it with the file's
            // creation time.
            basicMediaFileData.timestamp = Date()
            basicMediaFileData.createdTz = TimeZone.getDefault().id
            imageMetadata.basicMediaFileData = basicMediaFileData
            // Refreshed here so an image always reports the network at processing time, which also
            // becomes the cached value a later video reuses.
            wifiNetwork = NetworkMonitor.currentWifi(context)
            imageMetadata.connectedWifi = wifiData()

            // Low frequency is switched on before the events are copied, and the events are sorted
            // with TimestampComparator before packing.
            sensorEventManager.highFrequency = false
            imageMetadata.polledSensors = SensorPacker.toPolledSensors(
                sensorEventManager.sensorEvents
                    .sortedWith(TimestampComparator())
            )

            imageMetadata.deviceConnectivity = deviceConnectivityData()
            val exifValues = ExifValues()
            exifValues.osSoftwareVersion = Build.VERSION.RELEASE
            exifValues.cameraIdentifier = cameraIdentifier
            imageMetadata.exifValues = exifValues
            imageMetadata.make = Build.MANUFACTURER
            imageMetadata.model = Build.MODEL
            // Evaluated after the location refresh above, so the mock flag matches the fix written
            // to gps.
            imageMetadata.deviceIntegrityChecks =
                deviceIntegrityChecksData(location?.isFromMockProvider ?: false)
            // null when no Lorberio instance exists.
            imageMetadata.extensions = Lorberio.instance?.getExtensionModels()

            imageMetadata
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * build and gitHash are fixed values written as they are into every capture. version comes
     * from the package manager, and "Unknown" is used when the package lookup fails.
     */
    private fun getLorberioAppData(context: Context): LorberioAppData {
        val lorberio = LorberioAppData()

        lorberio.build = 38
        lorberio.gitHash = "660fd1f7"
        lorberio.id = context.packageName
        try {
            // Lorberio app version
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            lorberio.version = packageInfo.versionName
        } catch (nnfe: PackageManager.NameNotFoundException) {
            lorberio.version = "Unknown"
        }
        return lorberio
    }

    /**
     * Unlike getImageMetadata, it neither refreshes the location or Wi-Fi caches nor catches
     * exceptions. It reports the snapshot from the last startVideoCapture or image build, and a
     * failure here propagates to the caller. processVideo calls it outside its try, so such a
     * failure never reaches the callback.
     */
    private fun getVideoMetadata(): VideoMetaData {
        val basicMediaFileData = BasicFileData()
        basicMediaFileData.timestamp = Date()
        basicMediaFileData.createdTz = TimeZone.getDefault().id

        val videoMetaData = VideoMetaData()
        videoMetaData.basicMediaFileData = basicMediaFileData
        videoMetaData.lorberioAppData = getLorberioAppData(context)

        videoMetaData.deviceConnectivity = deviceConnectivityData()
        videoMetaData.connectedWifi = wifiData()
        videoMetaData.extensions = Lorberio.instance?.getExtensionModels()
        videoMetaData.gps = locationData()

        sensorEventManager.highFrequency = false
        videoMetaData.polledSensors = SensorPacker.toPolledSensors(
            sensorEventManager.sensorEvents
                .sortedWith(TimestampComparator())
        )

        videoMetaData.make = Build.MANUFACTURER
        videoMetaData.model = Build.MODEL
        // Uses the same cached fix as gps, so the two agree.
        videoMetaData.deviceIntegrityChecks = deviceIntegrityChecksData(
            location?.isFromMockProvider ?: false
        )
        return videoMetaData
    }

    private fun locationData(): Gps? {
        // Location is cached on the manager: getImageMetadata and startVideoCapture replace it
        // with the newest fix, and a video reuses the one from its capture start.
        if (location == null) {
            location = sensorEventManager.locationSource?.lastLocation
        }

        // gpsTime is the wall clock at build time, not the time stored in the fix.
        if (location != null) {
            val gpsDetails = Gps()
            gpsDetails.alt = location!!.altitude
            gpsDetails.hAcc = location!!.accuracy.toDouble()
            gpsDetails.lat = location!!.latitude
            gpsDetails.lon = location!!.longitude
            gpsDetails.gpsTime = Calendar.getInstance().timeInMillis

            return gpsDetails
        }
        return null
    }

    /**
     * For files the library did not create. srlCreated is false, so the metadata is marked not
     * captured and the worker is told not to delete the source file.
     */
    fun processImageExternal(
        file: File,
        destinationFolder: File,
        cameraIdentifier: String,
        focusPointData: FocusPointData,
        callback: ProcessingStartCallback?
    ) {
        processImage(
            file,
            destinationFolder,
            cameraIdentifier,
            focusPointData,
            callback,
            srlCreated = false
        )
    }

    /**
     * Metadata build failures arrive here as null rather than as an exception. This catch and its
     * failure broadcast cover errors before store, and store broadcasts its own failures.
     */
    private fun processImage(
        sourceFile: File,
        destinationFolder: File,
        cameraIdentifier: String?,
        focusPointData: FocusPointData,
        callback: ProcessingStartCallback?,
        srlCreated: Boolean = true
    ) {
        val sourceFilePath = sourceFile.path
        try {
            val imageMetadata = getImageMetadata(cameraIdentifier, focusPointData)
            // When metadata building failed, the flag is skipped and null is what gets serialized
            // for the worker.
            imageMetadata?.lorberioCaptured = srlCreated
            val destinationFolderPath = destinationFolder.absoluteFile.absolutePath
            store(sourceFilePath, destinationFolderPath, imageMetadata, callback, srlCreated)
        } catch (e: Exception) {
            val failureIntent = Intent()
            failureIntent.action = "com.lorberio.srllib.imageSaveFailure"
            broadcastToOwnPackage(context, failureIntent)
            e.printStackTrace()
        }
    }

    /**
     * Saves the given bytes to a new file in filesDir
     *
     * @return absoluteFilePath, or null if the file could not be created
     */
    private fun saveFileToCacheStorage(
        sourceData: ByteArray
    ): String? {
        // The name is unique only per millisecond. A collision makes createNewFile return false,
        // so this returns null and processLorberioCapturedImage throws on !!.
        val newFileName = Calendar.getInstance().timeInMillis.toString() + "image.jpg"
        val newFile = File(context.filesDir, newFileName)
        if (newFile.createNewFile()) {
            // The whole byte array is written in one call before the path is returned.
            FileOutputStream(newFile).apply {
                write(sourceData)
                close()
            }
            return newFile.absolutePath
        }
        return null
    }

    private fun wifiData(): ConnectedWiFi? {
        // Cached like location: getImageMetadata and startVideoCapture refresh it.
        if (wifiNetwork == null) {
            wifiNetwork = NetworkMonitor.currentWifi(context)
        }

        if (wifiNetwork != null) {
            val connectedWiFiData = ConnectedWiFi()
            connectedWiFiData.bssid = wifiNetwork!!.bssid
            connectedWiFiData.ssid = wifiNetwork!!.ssid
            connectedWiFiData.freq = wifiNetwork!!.frequency
            connectedWiFiData.level = wifiNetwork!!.rssi
            return connectedWiFiData
        }
        return null
    }

    /**
     * Works in two phases. First, if an image listener exists, it fills a ReactImageExtensionModel
     * on it with MediaStore timestamps, JPEG header data, OS info, UTC offset and the
     * auto-time-zone flag. This phase is outside any try, so a missing date column throws out of
     * the method. Second, it builds ImageMetadata, reads the original bytes, extracts CAI data,
     * computes and stores the metadata, records a ReactiveFile row and broadcasts. Failures in the
     * second phase are caught and only printed.
     */
    fun processImageReactive(uri: Uri) {
        Lorberio.instance?.imageListener?.let {
            val model = ReactImageExtensionModel()
            it.model = model
            val dateAdded = it.context.queryLong(uri, "date_added")
            val dateModified = it.context.queryLong(uri, "date_modified")
            val now = Date()
            // MediaStore date columns hold seconds; for example, 1,700,000,000 becomes the
            // millisecond value 1,700,000,000,000.
            val fileCreated = Date(dateAdded!!.times(1000))
            val fileModified = Date(dateModified!!.times(1000))
            model.timeStamps = TimeStamps(fileCreated, now, fileModified)

            val parser = JpegHeaderParser(it.context, uri)
            val headers = parser.parseMetadata()
            model.endianness = headers.endianness
            model.app1 = headers.app1
            model.segments = headers.segments

            model.osVersion = Build.VERSION.RELEASE
            model.osBuildNumber = Build.DISPLAY
            // Only this calendar's instant is used, and SimpleDateFormat renders it in the
            // device's default zone. A device at UTC+5:30 gives +0530, which is rewritten below to
            // +05:30.
            val gmtTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault())
            var deviceTimeZoneOffset =
                SimpleDateFormat("Z", Locale.UK).format(gmtTime.time)
            if (deviceTimeZoneOffset.length < 6) { // Turn offsets like +0100 into +01:00.
                deviceTimeZoneOffset = """${deviceTimeZoneOffset.substring(0, 3)}:${
                    deviceTimeZoneOffset.substring(3, 5)
                }"""
            }
            model.offset = deviceTimeZoneOffset

            // The default of 0 means a missing setting counts as automatic time zone off.
            model.autoTimeZone = Settings.Global.getInt(
                it.context.contentResolver,
                Settings.Global.AUTO_TIME_ZONE,
                0
            ) == 1
        }

        // The writer uses this manager's execution mode.
        val srlWriter = ImageHashUtils(context, config)
        try {
            val focusPointData = FocusPointData()
            // No focus test runs for media found after capture, so testSuccess is set to false.
            focusPointData.testSuccess = false
            // getImageMetadata also refreshes the location and Wi-Fi caches, so these fields
            // describe processing time, not the moment the photo was taken.
            val imageMetadata = getImageMetadata(null, focusPointData)
            imageMetadata!!.lorberioCaptured = false
            imageMetadata.postCapture = true

            // Without an image listener this casts null and throws, which the catch below
            // swallows, so nothing is written or broadcast.
            val reactModel = Lorberio.instance?.imageListener?.model as ReactImageExtensionModel
            imageMetadata.basicMediaFileData?.let {
                // The file creation time replaces the processing time, and the nonce lookup below
                // uses it too.
                it.timestamp = reactModel.timeStamps?.fileCreated
            }

            // From Android Q on, setRequireOriginal asks MediaStore for the unredacted file.
            // Earlier versions read the plain uri.
            val requireOriginalUri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.setRequireOriginal(uri)
                } else uri
            // A null stream fails here on !! and ends in the catch.
            val inputStream = context.contentResolver.openInputStream(requireOriginalUri)!!

            val buffer = ByteArrayOutputStream()
            // The file is read in 32 KiB chunks into memory, because CAI extraction and
            // computeMetadata both take the whole byte array.
            val bufSize = 8 * 4096
            val bytesToRead = ByteArray(bufSize)
            var read: Int
            while ((inputStream.read(bytesToRead).also { read = it }) != -1) {
                buffer.write(bytesToRead, 0, read)
            }
            val fileData = buffer.toByteArray()
            buffer.close()
            inputStream.close()
            val extensions = LinkedHashMap<String, Any>()

            val cai = JpegCaiExtractor()
            cai.buildModel(context, fileData)
            val caiModel = cai.model as CAIExtensionModel
            extensions[caiModel.name] = caiModel

            // A null database throws on !!, so no nonce is guessed.
            val db = SRLDatabase.create(context)
            val dao = db!!.heartbeatDao
            // The nonce is looked up by the file's creation time in milliseconds.
            imageMetadata.nonce = findNonce(dao, reactModel.timeStamps!!.fileCreated!!.time)

            // A null result makes metadata!! below throw into the catch.
            val metadata = srlWriter.computeMetadata(
                fileData,
                imageMetadata
            )

            // Added after srlWriter.computeMetadata has run, so the writer sees only the CAI entry.
            // LinkedHashMap keeps insertion order, so CAI is listed before the reactive model. An
            // equal name would overwrite the CAI entry.
            extensions[reactModel.name] = reactModel
            metadata!!.extensions = extensions

            val reactiveFileDao = SRLDatabase.create(context)?.reactiveFileDao
            // contentHash must be non-null here, or !! throws before the file is written and
            // broadcast.
            reactiveFileDao?.insert(ReactiveFile(metadata.contentHash!!, 1))

            // Runs only after the row insert. A storage failure leaves the row in place and skips
            // the broadcast.
            srlWriter.storeMetadata(metadata, context)

            // Despite its key, IMAGE_ABSOLUTE_PATH carries the content uri string, not a file
            // path.
            val intent = Intent(context.getString(R.string.srl_react_image_processed))
            intent.putExtra("IMAGE_ABSOLUTE_PATH", uri.toString())
            intent.putExtra("contentHash", metadata.contentHash)
            broadcastToOwnPackage(context, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills a ReactVideoExtensionModel the same way as the image path, with MP4 atoms and audio
     * channels in place of JPEG headers. It then builds video metadata, populates it through
     * VideoMetadataWriter, records a ReactiveFile row, uploads and broadcasts. Nothing here is
     * wrapped in a try, so any failure propagates to the caller.
     */
    fun processVideoReactive(uri: Uri) {
        Lorberio.instance?.videoListener?.let {
            val model = ReactVideoExtensionModel()
            it.model = model
            val dateAdded = it.context.queryLong(uri, "date_added")
            val dateModified = it.context.queryLong(uri, "date_modified")
            val now = Date()
            val fileCreated = Date(dateAdded!!.times(1000))
            val fileModified = Date(dateModified!!.times(1000))
            model.timeStamps = TimeStamps(fileCreated, now, fileModified)

            val parser = Mp4MetadataParser(it.context, uri)
            val parsed = parser.parseAudioMetadata()
            model.atoms = parsed.atoms
            model.audioChannels = parsed.audioChannels

            model.osVersion = Build.VERSION.RELEASE
            model.osBuildNumber = Build.DISPLAY
            val gmtTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault())
            var deviceTimeZoneOffset =
                SimpleDateFormat("Z", Locale.UK).format(gmtTime.time)
            if (deviceTimeZoneOffset.length < 6) { // Turn offsets like +0100 into +01:00.
                deviceTimeZoneOffset = """${deviceTimeZoneOffset.substring(0, 3)}:${
                    deviceTimeZoneOffset.substring(3, 5)
                }"""
            }
            model.offset = deviceTimeZoneOffset

            model.autoTimeZone = Settings.Global.getInt(
                it.context.contentResolver,
                Settings.Global.AUTO_TIME_ZONE,
                0
            ) == 1
        }

        val requireOriginalUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.setRequireOriginal(uri)
            } else uri

        // Location and Wi-Fi come from the cached snapshots, not from a fresh read.
        val videoMetaData = getVideoMetadata()
        val focusPointData = FocusPointData()
        focusPointData.testSuccess = false
        videoMetaData.focusPointData = focusPointData
        videoMetaData.lorberioCaptured = false
        videoMetaData.postCapture = true

        // Without a video listener this cast of null throws straight out of the method.
        val reactModel = Lorberio.instance?.videoListener?.model as ReactVideoExtensionModel
        videoMetaData.basicMediaFileData?.let {
            it.timestamp = reactModel.timeStamps?.fileCreated
        }

        val instanceId = InstanceIdProvider.getOrCreateInstanceId(context)
        val videoWriter = VideoMetadataWriter(ExecutionMode.REACTIVE)
        val timestamp = videoMetaData.basicMediaFileData!!.timestamp
        val heartbeatDao = SRLDatabase.create(context)!!.heartbeatDao
        // contentHash must be set by the time of the insert below, or its !! throws there.
        videoWriter.populateMetadata(
            context,
            videoMetaData,
            requireOriginalUri,
            instanceId,
            null,
            findNonce(heartbeatDao, timestamp!!.time)
        )

        // Replaces the extensions taken from getVideoMetadata with only the reactive model. The
        // image path keeps CAI as well.
        val extensions = LinkedHashMap<String, Any>()
        extensions[reactModel.name] = reactModel
        videoMetaData.extensions = extensions

        val reactiveFileDao = SRLDatabase.create(context)?.reactiveFileDao
        // Inserted before uploadMetadata. The cache row exists even if saving then fails.
        reactiveFileDao?.insert(ReactiveFile(videoMetaData.contentHash!!, 3))

        videoWriter.uploadMetadata(context, videoMetaData)

        val intent = Intent(context.getString(R.string.srl_react_video_processed))
        // As on the image path, this key carries the content uri string.
        intent.putExtra("IMAGE_ABSOLUTE_PATH", uri.toString())
        intent.putExtra("contentHash", videoMetaData.contentHash)
        broadcastToOwnPackage(context, intent)
    }

    /**
     * Both outputs and both sizes are nullable and passed on unchanged, so each extension must
     * handle whichever values are absent.
     */
    fun processPreviewFrame(
        camera1Output: ByteArray?,
        camera2Output: Bitmap?,
        width: Int?, height: Int?
    ) {
        // Does nothing when no Lorberio instance exists.
        Lorberio.instance?.let { lorberio ->
            lorberio.getImageExtensions()
                .forEach { it.onFrame(camera1Output, camera2Output, width, height) }
        }
    }

    /**
     * Copies the bytes into filesDir, then processes that copy with srlCreated left at true, so
     * the worker is told to delete it. If the copy cannot be created, filePath!! throws before
     * processImage runs and the callback is never called.
     */
    fun processLorberioCapturedImage(
        sourceData: ByteArray,
        destinationFolder: File,
        cameraIdentifier: String,
        focusPointData: FocusPointData,
        callback: ProcessingStartCallback
    ) {
        val filePath = saveFileToCacheStorage(sourceData)
        processImage(File(filePath!!), destinationFolder, cameraIdentifier, focusPointData, callback)
    }

    /**
     * srlCaptured keeps its default of true, so the metadata is marked as captured by the library.
     */
    fun processLorberioCapturedVideo(
        sourceFile: File,
        destinationFolder: File,
        cameraIdentifier: String,
        focusPointData: FocusPointData,
        callback: ProcessingStartCallback
    ) {
        processVideo(
            sourceFile,
            destinationFolder,
            cameraIdentifier,
            focusPointData,
            callback
        )
    }

    /**
     * srlCaptured is false; the source file is only referenced, not copied.
     */
    fun processVideoExternal(
        sourceFile: File,
        destinationFolder: File,
        cameraIdentifier: String,
        focusPointData: FocusPointData,
        callback: ProcessingStartCallback?
    ) {
        processVideo(
            sourceFile,
            destinationFolder,
            cameraIdentifier,
            focusPointData,
            callback,
            srlCaptured = false
        )
    }

    /**
     * The destination name is SRL_ plus the yyyyMMdd_HHmmssSSS time of this call and the source
     * extension, so it is unique only to the millisecond. The hashing itself is left to
     * VideoHashWorker, and success means only that the job was queued.
     */
    private fun processVideo(
        sourceFile: File,
        destinationFolder: File,
        cameraIdentifier: String?,
        focusPointData: FocusPointData,
        callback: ProcessingStartCallback?,
        srlCaptured: Boolean = true
    ) {
        // Destination name keeps the extension of the source file
        val fileName =
            "SRL_" +
                    SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Date()) +
                    "." +
                    sourceFile.extension
        // Missing parent folders are created before the destination path is handed on.
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs()
        }
        val destinationFile = File(destinationFolder, fileName)

        // Preparing to send data to worker thread
        val videoMetaData = getVideoMetadata()
        videoMetaData.focusPointData = focusPointData
        videoMetaData.lorberioCaptured = srlCaptured

        try {
            // The worker reads the metadata from SharedPreferences
            val videoMetaDataEditor = context.applicationContext
                .getSharedPreferences(
                    "VIDEO_METADATA" + sourceFile.name,
                    Context.MODE_PRIVATE
                )
                .edit()
            // apply writes to disk in the background, but SharedPreferences updates its in-memory
            // copy at once, so a worker in the same process reads these values. Two sources with
            // the same file name share one preferences file, and the later call overwrites the
            // earlier one's entries.
            videoMetaDataEditor.putString(
                "SOURCE_FILE_PATH",
                sourceFile.absolutePath
            ).putString(
                "DESTINATION_FILE_PATH",
                destinationFile.absolutePath
            )
                .putString("CAMERA_IDENTIFIER", cameraIdentifier).putString(
                    "VIDEO_METADATA",
                    VideoMetaDataJsonAdapter(ServiceLocator.instance.moshi)
                        .toJson(videoMetaData)
                )
                .apply()
            // Data to share with worker thread
            val inputData = workDataOf(
                "VIDEO_METADATA_ID" to sourceFile.name
            )

            // The job carries only the source file name, which the worker uses to find the
            // preferences file.
            val videoHashWorkRequest = OneTimeWorkRequestBuilder<VideoHashWorker>()
                .addTag("SRLVideoHashWorker")
                .setInputData(inputData)
                .build()

            WorkManager.getInstance(context).enqueue(videoHashWorkRequest)
            callback?.success()
        } catch (e: Exception) {
            // Reached only for failures while serializing, writing preferences or enqueueing.
            callback?.error(e)
            e.printStackTrace()
        }
    }

    // DATA WORKER CALL
    private fun store(
        sourceFilePath: String,
        destinationFolderPath: String,
        imageMetadata: ImageMetadata?,
        callback: ProcessingStartCallback?,
        srlCreated: Boolean = true
    ) {
        // WorkManager caps the size of Data, so the whole metadata JSON must fit in it. Videos
        // pass theirs through SharedPreferences instead. A failure here reaches the callback and
        // the failure broadcast below.
        try {
            // DELETE_INTERNAL_FILE carries srlCreated: true for bytes this class copied into
            // filesDir, false for external files the worker must leave alone.
            val data = workDataOf(
                "IMAGE_ABSOLUTE_PATH" to sourceFilePath,
                "DESTINATION_FOLDER" to destinationFolderPath,
                "DELETE_INTERNAL_FILE" to srlCreated,
                "IMAGE_META_DATA" to ImageMetadataJsonAdapter(ServiceLocator.instance.moshi).toJson(
                    imageMetadata
                )
            )
            val imageWorker = OneTimeWorkRequestBuilder<ImageHashWorker>()
                .addTag("SRLImageHashWorker")
                .setInputData(data)
                .build()
            WorkManager.getInstance(context).enqueue(imageWorker)
            // Only data and enqueue failures reach the catch. Errors inside ImageHashWorker never
            // reach this callback.
            callback?.success()
        } catch (e: Exception) {
            // The callback hears of the failure before the failure broadcast is sent.
            callback?.error(e)
            val failureIntent = Intent()
            failureIntent.action = "com.lorberio.srllib.imageSaveFailure"
            broadcastToOwnPackage(context, failureIntent)
            e.printStackTrace()
        }
    }

    /**
     * The collector starts in every mode. The heartbeat service and each video extension's
     * onConfirm run only in FULL.
     */
    fun startSensorPolling() {
        sensorEventManager.start(context)

        if (config == ExecutionMode.FULL) {
            context.startService(Intent(context, DeviceTimeHeartbeatService::class.java))
            Lorberio.instance?.let {
                it.getVideoExtensions()
                    .forEach { extension -> extension.onConfirm() }
            }
        }
    }

    /**
     * Mirrors startSensorPolling: it stops the collector in every mode, and in FULL it stops the
     * heartbeat service and calls onOpenCallout on each video extension.
     */
    fun stopSensorPolling() {
        sensorEventManager.stop(context)

        // effectively ExecutionMode.FULL only
        if (config == ExecutionMode.FULL) {
            context.stopService(Intent(context, DeviceTimeHeartbeatService::class.java))
            Lorberio.instance?.let {
                it.getVideoExtensions()
                    .forEach { extension -> extension.onOpenCallout() }
            }
        }
    }

    /**
     * Takes the snapshots that getVideoMetadata will report, so a video's location and Wi-Fi
     * reflect the start of recording. An image processed in between overwrites both caches, and
     * the video then reports the image's snapshot instead.
     */
    fun startVideoCapture() {
        location = sensorEventManager.locationSource?.lastLocation
        wifiNetwork = NetworkMonitor.currentWifi(context)
    }
}
