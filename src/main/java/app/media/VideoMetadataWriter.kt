package app.media

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.broadcast.broadcastToOwnPackage
import app.core.ServiceLocator
import app.auth.AuthTokenHelper
import app.metadata.JsonInfo
import app.sdk.R
import app.sync.SyncRecordMapper
import com.lorberio.lib.ExecutionMode
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.json.videoMetadataObjects.ExifValues
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaData
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.services.MetadataSyncWorker
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Populates video EXIF metadata and the content hash, stores the metadata request for syncing,
 * appends the content hash box to video files and broadcasts the processing result.
 */
class VideoMetadataWriter(var mode: ExecutionMode = ExecutionMode.FULL) {

    /**
     * Fills the metadata with EXIF values, file dimensions, nonce, content hash and instance id.
     */
    fun populateMetadata(context: Context, metaData: VideoMetaData, videoUri: Uri, instanceId: String?, merkleRoot: String?, nonceValue: String?) {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, videoUri)

        // Each value is required; a missing key throws, e.g. a file with no video track has no
        // width or height.
        val duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!)
        val height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!)
        val width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!)


        // 1. Fill in the device and general EXIF sub-section
        val exif = ExifValues()
        exif.mediaDuration = duration
        exif.make = Build.BRAND
        exif.model = Build.MODEL
        exif.osSoftwareVersion = Build.VERSION.RELEASE
        exif.cameraIdentifier = merkleRoot

        val locationBundle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)
        if (locationBundle != null) {
            // Matches signed decimals in the ISO 6709 location string, e.g. "+37.4220-122.0841/"
            // gives latitude 37.4220 and longitude -122.0841.
            val pattern = "([+-]\\d+\\.?\\d+)"
            val m = pattern.toRegex().findAll(locationBundle)

            // Extract latitude and longitude from the location string; an altitude may follow
            val lat = m.first().groupValues[1].toDouble()
            val lon = m.elementAt(1).groupValues[1].toDouble()

            exif.gpsLatitude = toExifRational(abs(lat))
            // Exactly zero is labelled S, and likewise W below; the rational itself carries no
            // sign.
            exif.gpsLatitudeRef = if (lat > 0) "N" else "S"
            exif.gpsLongitude = toExifRational(abs(lon))
            exif.gpsLongitudeRef = if (lon > 0) "E" else "W"
        }

        retriever.release()

        // 2. Get Basic File Data for all upload types
        val basicMediaFileData = metaData.basicMediaFileData!!

        // 3. Fill in the remaining extra image EXIF metadata

        var date = basicMediaFileData.timestamp
        // The EXIF date layout separates year, month and day with colons.
        exif.dateTimeDigitized = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK).format(date)
        // Portrait, with height greater than width, gives 1; landscape and square give 0.
        exif.orientation = if (height > width) 1 else 0

        // 4. Update image height and width.
        basicMediaFileData.height = height
        basicMediaFileData.width = width
        metaData.exifValues = exif
        metaData.nonce = nonceValue

        val inputStream = context.contentResolver.openInputStream(videoUri)
        val sb = StringBuilder()
        val hash =
                try {
                    // Hashes each 2,000,000-byte chunk separately, appends the results as text,
                    // then hashes that text, so the result differs from a plain hash of the file
                    // and changes if the chunk size changes.
                    val l = 2000000
                    var buffer: ByteArray = ByteArray(l)
                    while (true) {
                        var st = inputStream!!.read(buffer)
                        // A short read is topped up, so every chunk but the last is l bytes long.
                        while (st in 1 until l) {
                            val more = inputStream.read(buffer, st, l - st)
                            if (more <= 0) break
                            st += more
                        }
                        if (st <= 0) break
                        // The last, shorter chunk is trimmed so unread buffer bytes are not hashed.
                        if (st < l) {
                            val bufferTemp = ByteArray(st)
                            System.arraycopy(buffer, 0, bufferTemp, 0, st)
                            buffer = bufferTemp
                        }
                        sb.append(HashUtils.hash(buffer))
                    }
                    HashUtils.hash(sb.toString().toByteArray())
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                } finally {
                    inputStream?.close()
                }
        metaData.contentHash = hash

        // Clear Null Fields
        metaData.exifValues!!.frameReadoutRate = null
        metaData.exifValues!!.bitDepth = null
        metaData.exifValues!!.audioFormat = null
        metaData.exifValues!!.audioChannels = null
        metaData.exifValues!!.audioSampleRate = null

        metaData.deviceIntegrityChecks!!.instanceId = null
        metaData.deviceIntegrityChecks!!.instanceId = instanceId
    }

    /**
     * Stores a sync record for the metadata request and schedules the sync worker.
     */
    fun uploadMetadata(context: Context, videoMetaData: VideoMetaData) {
        val serviceData: ApiServiceData = ServiceLocator.instance.getService(ApiServiceData::class.java)
        val token = AuthTokenHelper.getAuthorizationHeader(context)

        // request() only builds the HTTP request from the Retrofit call; nothing is sent here.
        val mediaRequest = serviceData.sendVideoMetadataToServer(token, videoMetaData).request()

        val record = SyncRecordMapper.fromRequest(mediaRequest)
        // Throws if no content hash was set; an empty hash still passes.
        record.contentHash = videoMetaData.contentHash!!

        val syncRecord = SyncRecordMapper.toSyncRecord(context, record)
        val db = SRLDatabase.Factory.create(context)!!
        // The record is stored in every mode; other modes schedule nothing here.
        db.syncDao.insert(syncRecord)

        // Only schedule the sync worker in FULL mode
        if (mode == ExecutionMode.FULL) {
            val workQuery = OneTimeWorkRequestBuilder<MetadataSyncWorker>()

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            workQuery.setConstraints(constraints)
            workQuery.addTag("SRLMetadataSyncWorker")

            val work = workQuery.build()

            // APPEND_OR_REPLACE queues this after pending work of the same name, or replaces that
            // chain if it failed or was cancelled.
            WorkManager.getInstance(context)
                    .enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, work)
        }
    }




    companion object {
        /**
         * Sixteen-byte extended type written right after "uuid" in the appended box.
         */
        private val UUID = byteArrayOf(0xBE.toByte(),0x7A.toByte(),0xCF.toByte(),0xCB.toByte(),0x97.toByte(),0xA9.toByte(),0x42.toByte(),0xE8.toByte(),0x9C.toByte(),0x71.toByte(),0x99.toByte(),0x94.toByte(),0x91.toByte(),0xE3.toByte(),0xAF.toByte(),0xAC.toByte())
    }

    /**
     * Copies the given file to outfile with a trailing uuid box that carries the
     * content hash JSON, and returns outfile, or null on failure.
     */
    fun embedContentHash(videoFile: File, contentHash: String, outfile: File): File? {
        try  {
            // A missing input returns null without creating outfile.
            if (videoFile.exists()) {
                val fius = FileInputStream(videoFile)
                val fout = FileOutputStream(outfile)

                // get json object and convert to string, everything you wanna add to the file...
                val jsonInfo = JsonInfo()
                jsonInfo.template = jsonInfo.template.replace("{contentHash}", contentHash)

                val jsonString = jsonInfo.serializeToJson(false)
                val jsonStringBytes = jsonString.toByteArray()
                val UUIDBytes = "uuid".toByteArray()

                val size = jsonStringBytes.size
                // The box size counts the 4-byte size, the 4-byte "uuid" type and the 16-byte
                // extended type, e.g. 100 bytes of JSON give 124.
                val atomlength = size + 24

                val buffer = java.nio.ByteBuffer.allocate(4)
                // Box sizes are big-endian; the order is set explicitly.
                buffer.order(java.nio.ByteOrder.BIG_ENDIAN)
                buffer.putInt(atomlength)
                val data = buffer.array()

                // copy rest of file
                // iterate over all bytes in the input file
                val allBytes = ByteArray(32768)
                // The input is copied unchanged; the box is only appended after it.
                while (true) {
                    val st = fius.read(allBytes)
                    if (st <= 0) break
                    fout.write(allBytes, 0, st)
                }
                // write at the end
        fout.write(data)
        // The order is size, type, extended type, then payload; the size was written just before.
        fout.write(UUIDBytes)
        fout.write(UUID)
        fout.write(jsonStringBytes)
                fius.close()
                fout.close()
                return outfile
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Broadcast constructed Intent notifying the processing success
     */
    fun broadcastProcessed(context: Context, videoFile: File, contentHash: String) {
        // The action comes from a string resource, so receivers must filter on that same value.
        val i = Intent(context.getString(R.string.srl_video_processing_success_intent))
        i.putExtra("IMAGE_FILE_NAME", videoFile.name)
        i.putExtra("IMAGE_ABSOLUTE_PATH", videoFile.absolutePath)
        i.putExtra("contentHash", contentHash)

        broadcastToOwnPackage(context, i)
    }

}
