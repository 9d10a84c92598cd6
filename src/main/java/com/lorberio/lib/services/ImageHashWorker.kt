/*
 * Stamps GPS and capture-time EXIF tags into a JPEG at an internal path, then reads the whole file
 * to build JSON metadata, a 10x10 grid of tile perceptual hashes and a CAI extension model. The
 * bytes are copied with an XMP packet holding the content hash into a time-named file in the
 * destination folder. Only when that copy is written does the worker queue a sync record, enqueue
 * MetadataSyncWorker in FULL mode, store the metadata, broadcast the result and delete the source
 * if asked.
 */
package com.lorberio.lib.services

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.lorberio.lib.utils.ImageHashUtils
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.auth.AuthTokenHelper
import app.auth.getHeartbeatNonce
import app.broadcast.broadcastToOwnPackage
import app.cai.JpegCaiExtractor
import app.core.ServiceLocator
import app.media.padTo64Chars
import app.media.resample
import app.media.toExifRational
import app.sync.SyncRecordMapper
import app.xmp.XmpImageWriter
import xmp.XmpBuilder
import com.lorberio.lib.ExecutionMode
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadataJsonAdapter
import com.lorberio.lib.json.tiledPHash.PerceptualTile
import com.lorberio.lib.json.tiledPHash.TiledPHash
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.utils.pHashUtilsTurbo
import kotlinx.coroutines.coroutineScope
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class ImageHashWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    lateinit var imageHashUtils: ImageHashUtils

    override suspend fun doWork(): Result = coroutineScope {
        val internalFilePath = inputData.getString("IMAGE_ABSOLUTE_PATH")
        val metaData = inputData.getString("IMAGE_META_DATA")
        val externalFilePath = inputData.getString("DESTINATION_FOLDER")

        val adapter = ImageMetadataJsonAdapter(ServiceLocator.instance.moshi)
        val imageMetaData = adapter.fromJson(metaData)!!
        // Deletion of the internal file is the default when the caller sets no value.
        val delete = inputData.getBoolean("DELETE_INTERNAL_FILE", true)

        // A failed EXIF write is only logged, so hashing still runs on the file as it stands.
        try {
            val exif = ExifInterface(
                internalFilePath!!
            )

            if (imageMetaData.gps != null) {
                val lon = imageMetaData.gps!!.lon!!
                val lat = imageMetaData.gps!!.lat!!

                // EXIF rationals are unsigned: the sign goes into the Ref tags below.
                val longCoord = toExifRational(abs(lon))
                val latCoord = toExifRational(abs(lat))
                // Only values strictly above zero get E or N, so a longitude of -0.5 is stored as
                // 0.5 with "W", and exactly zero also gets "W" (or "S" for latitude).
                val longRef: String = when {
                    lon > 0 -> "E"
                    else -> "W"
                }
                val latRef: String = when {
                    lat > 0 -> "N"
                    else -> "S"
                }

                exif.setAttribute("GPSLatitude", latCoord)
                exif.setAttribute("GPSLatitudeRef", latRef)
                exif.setAttribute("GPSLongitude", longCoord)
                exif.setAttribute("GPSLongitudeRef", longRef)
            }

            // EXIF dates use colons in the date part, and the fixed locale keeps the text from
            // depending on the device's locale.
            val timestamp = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK).format(
                imageMetaData.basicMediaFileData!!.timestamp!!
            )
            exif.setAttribute("DateTimeDigitized", timestamp)

            // This rewrites the file on disk, and the bytes are read only afterwards, so the
            // hashes cover the new tags.
            exif.saveAttributes()
        } catch (ex: Exception) {
            Log.e(
                "SRLImageHashWorker",
                "Failed to write extra exif",
                ex
            )
        }

        val inputStream = FileInputStream(internalFilePath)
        val byteArrayOutputStream = ByteArrayOutputStream()

        // Loads the entire file into memory in 32 KiB reads.
        var buf = ByteArray(32768)
        var bytesRead = inputStream.read(buf)
        while (bytesRead != -1) {
            byteArrayOutputStream.write(buf, 0, bytesRead)
            bytesRead = inputStream.read(buf)
        }
        val bytes = byteArrayOutputStream.toByteArray()
        byteArrayOutputStream.close()
        inputStream.close()

        val date = Date()
        // Uses the device's default locale and the current time down to milliseconds, giving names
        // shaped like SRL_yyyyMMdd_HHmmssSSS.jpeg.
        val fileName = "SRL_" + SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(date) + ".jpeg"

        imageHashUtils = ImageHashUtils(
            applicationContext
        )

        // The heartbeat nonce is placed on the metadata before computeMetadata receives it.
        imageMetaData.nonce = getHeartbeatNonce(
            applicationContext
        )
        val jsonMetaObject = imageHashUtils.computeMetadata(
            bytes, imageMetaData
        )!!

        val dir: File = File(externalFilePath!!)
        if (!dir.exists()) {
            dir.mkdirs()
        }


        val hash = jsonMetaObject.contentHash

        val options = BitmapFactory.Options()
        // Only the header is decoded here, which fills outWidth and outHeight without allocating a
        // bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        val tiledPHash : MutableList<PerceptualTile> = mutableListOf()

        val pHashUtils = pHashUtilsTurbo(applicationContext)
        // The indexing below treats this buffer as 4 bytes per pixel, row by row, with a stride of
        // imageWidth * 4.
        val pixels = pHashUtils.getImagePixelData(bytes, bytes.size)

        // Compute a perceptual hash for each tile of a 10x10 grid
        for (row in 0 until 10) {
            for (col in 0 until 10) {

                // Integer division: the last column and row take the remainder, so a width of 1003
                // gives tiles 100 wide and a last tile 1003 - 900 = 103 wide.
                val tileWidth = imageWidth / 10
                val tileHeight = imageHeight / 10

                // Adjust for edge cases for the last tiles
                val finalTileWidth = if (col == 9) imageWidth - (9 * tileWidth) else tileWidth
                val finalTileHeight = if (row == 9) imageHeight - (9 * tileHeight) else tileHeight

                val tile = PerceptualTile()
                // Tile coordinates are 1-based and run from 1 to 10.
                tile.x = col + 1
                tile.y = row + 1
                val startX = col * tileWidth
                val startY = row * tileHeight
                // Create a new byte array for the tile
                val tileData = ByteArray(finalTileWidth * finalTileHeight * 4)

                // Copy the tile data
                for (y in startY until startY + finalTileHeight) {
                    for (x in startX until startX + finalTileWidth) {
                        // Calculate the index in the original byte array
                        val srcIndex = (y * imageWidth * 4) + (x * 4)
                        // Calculate the index in the tile byte array
                        val destIndex = ((y - startY) * finalTileWidth * 4) + ((x - startX) * 4)

                        // Copy the four bytes of the pixel
                        tileData[destIndex] = pixels[srcIndex]
                        tileData[destIndex + 1] = pixels[srcIndex + 1]
                        tileData[destIndex + 2] = pixels[srcIndex + 2]
                        tileData[destIndex + 3] = pixels[srcIndex + 3]
                    }
                }

                // Each tile is scaled to 16x16 with 4 channels; height is passed before width.
                val tileImage16x16 = resample(
                    tileData, 16, 16,
                    finalTileHeight, finalTileWidth,
                    4
                )
                val avg = pHashUtils.computeAverage(tileImage16x16)
                val binaryHash: String = pHashUtils.toBinaryBits(tileImage16x16, avg)
                // BigInteger.toString(16) drops leading zero digits, so hexHash can be shorter
                // than 64 characters before padTo64Chars.
                val hexHash = BigInteger(binaryHash, 2).toString(16)
                tile.pHash = padTo64Chars(hexHash)
                tiledPHash.add(tile)
            }
        }


        // The content hash is paired with all 100 tiles.
        val tiledImageHash = TiledPHash(hash, tiledPHash);

        val jpegCaiExtractor = JpegCaiExtractor()
        jpegCaiExtractor.buildModel(applicationContext, bytes)
        val caiModel: ExtensionModel = jpegCaiExtractor.model
        // Any existing extensions are replaced by a map that holds only the CAI model, keyed by
        // its name.
        jsonMetaObject.extensions = mutableMapOf(caiModel.name to caiModel);

        var savedFile: File? = null

        try {

            val xmpWriter = XmpImageWriter(13)
            imageHashUtils.xmpWriter = xmpWriter
            val destinationFile = File(dir, fileName)
            // When the content hash is null, no file is written and savedFile stays null, so every
            // step below is skipped.
            if (hash != null) {
                val builder = XmpBuilder()
                builder.template = builder.template.replace("{contentHash}", hash)
                val constructed = builder.build(true)
                // The original bytes go to the destination file with the built XMP packet
                // inserted.
                xmpWriter.insertXmp(bytes, destinationFile.outputStream(), constructed)
                savedFile = destinationFile
            }
        } catch (ex: Exception) {
            Log.e("ImageHashUtils", "Error", ex)
            ex.printStackTrace()
        }

        if (savedFile != null) {

            // request() only builds the HTTP request without sending it; the mapper turns it into
            // a record that is stored in the sync table for later sending.
            SyncRecordMapper.fromRequest(
                ServiceLocator.instance.getService(ApiServiceData::class.java)
                .sendTiledHashesToServer(
                    AuthTokenHelper.getAuthorizationHeader(applicationContext),
                    tiledImageHash
                )
                .request()
            ).let { record ->
                record.contentHash = tiledImageHash.contentHash!!

                SyncRecordMapper
                    .toSyncRecord(applicationContext, record)
                    .also {
                    SRLDatabase
                        .getInstance(applicationContext)!!
                        .getSyncDao()
                        .insert(it)
                }
            }

            if (imageHashUtils.executionMode === ExecutionMode.FULL) {
                // This uses the same unique name, tag and network constraint as the rescheduling
                // in MetadataSyncWorker; APPEND_OR_REPLACE chains this request after pending work
                // of that name, or replaces work that failed or was cancelled.
                val builder = OneTimeWorkRequest.Builder(MetadataSyncWorker::class.java)
                builder.setConstraints(Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                }.build())
                builder.addTag("SRLMetadataSyncWorker")
                val uploadWorkRequest: OneTimeWorkRequest = builder.build()
                WorkManager.getInstance(applicationContext)
                    .enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, uploadWorkRequest)
            }

            // Metadata is stored only after the sync record is inserted.
            imageHashUtils.storeMetadata(jsonMetaObject, applicationContext)

            // Notify listeners that the image was saved
            val intent = Intent("com.lorberio.srllib.imageSuccessfullySaved").apply {
                putExtra("IMAGE_FILE_NAME", savedFile.getName());
                putExtra("IMAGE_ABSOLUTE_PATH", savedFile.getAbsolutePath());
                putExtra("contentHash", jsonMetaObject.contentHash)
            }

            broadcastToOwnPackage(applicationContext, intent)

            // The source is removed only after the copy, sync record and broadcast; the result of
            // delete() is ignored.
            if (delete) {
                File(internalFilePath!!).delete()
            }
        }

        // Success is returned even when no file was saved; only an exception outside the two try
        // blocks makes the work fail.
        Result.success()
    }
}
