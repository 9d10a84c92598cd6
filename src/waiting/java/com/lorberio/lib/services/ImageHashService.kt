/*
 * Stamps a captured image with GPS and capture-time EXIF tags, hashes it, and writes a copy
 * carrying a content-hash manifest into a destination folder. onHandleWork runs the whole path on
 * the JobIntentService worker thread. It reads the intent extras, edits the EXIF, reads the file
 * back, hashes the whole image through ImageHashUtils, computes a 10x10 grid of tile perceptual
 * hashes, attaches a CAI extension and writes the manifest. Only when that write yields a file
 * does it post the tiled hashes to the server, store the reply in the local database, save the
 * metadata, broadcast the saved file and optionally delete the source. imageHashUtils is a
 * lateinit field that onHandleWork sets itself before first use.
 */
package com.lorberio.lib.services

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.exifinterface.media.ExifInterface
import bc.CaiExtensionBuilder
import com.lorberio.lib.SyncMode
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.extensions.cai.model.CAIExtensionModel
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadata
import com.lorberio.lib.json.tiledPHash.PerceptualTile
import com.lorberio.lib.json.tiledPHash.TiledPHash
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.utils.pHashUtilsTurbo
import fc.LocalBroadcaster
import nc.AuthProvider
import nc.NonceGenerator
import sc.ImageHashUtils
import sc.TileSplitter
import yb.AppGraph
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Work arrives through enqueueWork; each intent describes one image, handled start to finish in a
 * single onHandleWork call.
 */
class ImageHashService : JobIntentService() {

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException; configureWith and
     * setImageHashUtils both assign it.
     */
    private lateinit var imageHashUtils: ImageHashUtils

    fun configureWith(imageHashUtils: ImageHashUtils) {
        this.imageHashUtils = imageHashUtils
    }

    /**
     * The whole file, or null when it cannot be read in full.
     */
    private fun getBytesFromFile(path: String?): ByteArray? {
        // path!! sits outside the try, so a null path throws instead of returning null. A missing
        // file has length 0, but opening the stream then fails and the method returns null.
        val file = File(path!!)
        var data = ByteArray(file.length().toInt())

        try {
            val inputStream = FileInputStream(file)
            val buffer = BufferedInputStream(inputStream)
            // readFully throws EOFException if the file holds fewer bytes than the length read
            // above, which also ends in null.
            java.io.DataInputStream(buffer).readFully(data, 0, data.size)
            buffer.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return data
    }

    override fun onHandleWork(intent: Intent) {
        val dataFile: String? = intent.getStringExtra("IMAGE_ABSOLUTE_PATH")
        val destinationFolder: String? = intent.getStringExtra("DESTINATION_FOLDER")
        // A missing extra or one of another type makes this cast throw, ending the job before any
        // file is touched.
        val imageMetaData: ImageMetadata =
            intent.getSerializableExtra("IMAGE_META_DATA") as ImageMetadata
        // Defaults to true, so after a successful save the source image is deleted unless the
        // caller passes false.
        val deleteInternalFile = intent.getBooleanExtra("DELETE_INTERNAL_FILE", true)

        // Write the GPS position and the capture time into the image's EXIF data.
        try {
            // Any exception here, such as a missing latitude or timestamp, skips the remaining
            // tags and saveAttributes(), but hashing still goes ahead.
            val exif = ExifInterface(dataFile!!)
            val gps = imageMetaData.gps
            if (gps != null) {
                // Zero counts as the negative side: lat 0.0 gives ref S and lon 0.0 gives W, while
                // lat -33.9 also gives S and the formatter receives the signed value.
                val latRef = if (gps.lat!! > 0) "N" else "S"
                val lonRef = if (gps.lon!! > 0) "E" else "W"
                val lat = sc.CoordinateFormatter.format(gps.lat!!)
                val lon = sc.CoordinateFormatter.format(gps.lon!!)
                exif.setAttribute("GPSLatitude", lat)
                exif.setAttribute("GPSLatitudeRef", latRef)
                exif.setAttribute("GPSLongitude", lon)
                exif.setAttribute("GPSLongitudeRef", lonRef)
            }
            // EXIF date layout with colons in the date part; Locale.UK keeps ASCII digits whatever
            // the device locale.
            val ts =
                SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK).format(imageMetaData.basicMediaFileData!!.timestamp!!)
            exif.setAttribute("DateTimeDigitized", ts)
            exif.saveAttributes()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write extra exif", e)
        }

        // Read after the EXIF save so the hashes and output cover the edited file.
        // An unreadable image is not hashed or written.
        val fileBytes = getBytesFromFile(dataFile) ?: return
        // The output name is SRL_ followed by the current local time to the millisecond, then
        // .jpeg.
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Date())
        val imageFileName = "SRL_$timeStamp" + ".jpeg"
        configureWith(
            ImageHashUtils(
                this
            )
        )
        // The nonce is set on the metadata before hashImage receives it; a null result from
        // hashImage makes the !! throw and ends the job.
        imageMetaData.nonce = NonceGenerator.generate(this)
        val metaWithHashes = imageHashUtils.hashImage(fileBytes, imageMetaData)!!
        val destination = File(destinationFolder!!)
        if (!destination.exists()) {
            destination.mkdirs()
        }
        val contentHash = metaWithHashes.contentHash

        // ── Tiled pHash computation ───────────────────────────────────────────
        val tileOpts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds reads only the header, so no bitmap is allocated and just outWidth
        // and outHeight are filled; undecodable bytes leave them at -1.
        BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size, tileOpts)
        val imgW: Int = tileOpts.outWidth
        val imgH: Int = tileOpts.outHeight

        val pHashUtils = pHashUtilsTurbo(this)
        // The tile loop reads this as row-major with 4 bytes per pixel and imgW pixels per row, so
        // it must match the dimensions decoded above.
        val argbData = pHashUtils.getImagePixelData(fileBytes, fileBytes.size)

        val gridSize = 10
        val perceptualTiles: MutableList<PerceptualTile> = mutableListOf()

        // Integer division, so the last column and row absorb the remainder: for imgW 1005, tileW
        // is 100, columns 0 to 8 are 100 wide and column 9 is 1005 - 900 = 105 wide.
        val tileW = imgW / gridSize
        val tileH = imgH / gridSize

        for (row in 0 until gridSize) {
            for (col in 0 until gridSize) {
                val tileWidth = if (col == gridSize - 1) imgW - col * tileW else tileW
                val tileHeight = if (row == gridSize - 1) imgH - row * tileH else tileH
                // Tile coordinates are 1-based: top-left is x 1, y 1 and bottom-right is x 10, y
                // 10.
                val tilePx = PerceptualTile().apply { x = col + 1; y = row + 1 }

                val tileBytes = ByteArray(tileWidth * tileHeight * 4)
                val startX = col * tileW
                val startY = row * tileH
                for (py in startY until startY + tileHeight) {
                    for (px in startX until startX + tileWidth) {
                        // srcIdx steps by the full image width and dstIdx by the tile width,
                        // packing each tile row; for col 1, row 0 with tileW 100 and imgW 1005,
                        // pixel (100, 0) copies from index 400 to index 0.
                        val srcIdx = (py * imgW + px) * 4
                        val dstIdx = ((py - startY) * tileWidth + (px - startX)) * 4
                        tileBytes[dstIdx]     = argbData[srcIdx]
                        tileBytes[dstIdx + 1] = argbData[srcIdx + 1]
                        tileBytes[dstIdx + 2] = argbData[srcIdx + 2]
                        tileBytes[dstIdx + 3] = argbData[srcIdx + 3]
                    }
                }

                // Perceptual hash of the tile, computed on a 16x16 grid.
                val tileGrid = TileSplitter.split(tileBytes, 16, 16, tileHeight, tileWidth, 4)
                val tileInts = pHashUtils.computeThreshold(tileGrid)
                val tileBits = pHashUtils.toBinaryString(tileGrid, tileInts)
                // Parses the bits as base 2 and prints base 16; leading zero bits yield no hex
                // digits, so the text can be shorter than the bit count divided by four.
                val tileHashHex = BigInteger(tileBits, 2).toString(16)
                tilePx.pHash = sc.HexCodec.encode(tileHashHex)
                perceptualTiles.add(tilePx)
            }
        }

        // Takes contentHash as read before the CAI extension was attached.
        val tiledHashes = TiledPHash(contentHash, perceptualTiles)

        // Attach the CAI extension to the image metadata
        val caiExtensionBuilder = CaiExtensionBuilder()
        // The builder gets the EXIF-edited bytes, the same bytes hashed above.
        caiExtensionBuilder.configure(this, fileBytes)
        val caiExtension: ExtensionModel = caiExtensionBuilder.build()
        // The map holds only the CAI entry under its own key, so the assignment below replaces any
        // extensions already on metaWithHashes.
        val extensionsMap =
            linkedMapOf<String, ExtensionModel>((caiExtension as CAIExtensionModel).key to caiExtension)
        metaWithHashes.extensions = extensionsMap

        val metaContentHash = metaWithHashes.contentHash

        // caFile ends null when there is no content hash or the write throws, and null skips every
        // later step: no upload, database row, broadcast or deletion.
        var caFile: File?
        try {
            // A new writer is installed on imageHashUtils for each job before the write below uses
            // it.
            imageHashUtils.metadataWriter = n3.MetadataWriter(5)
            caFile = File(destination, imageFileName)
            if (metaContentHash != null) {
                val manifest = tc.ManifestTemplate()
                // Fills the template's {contentHash} placeholder with the image's content hash
                // before rendering.
                manifest.template = manifest.template.replace("{contentHash}", metaContentHash)
                val manifestText = manifest.render(true)
                imageHashUtils.metadataWriter!!.write(
                    fileBytes,
                    FileOutputStream(caFile),
                    manifestText
                )
            } else {
                caFile = null
            }
        } catch (exception: Exception) {
            Log.e("ImageHashUtils", "Error", exception)
            exception.printStackTrace()
            caFile = null
        }
        if (caFile != null) {
            // execute() is a blocking Retrofit call, run here on the worker thread; an exception
            // from it is not caught and ends the job with the output file already written.
            val service = AppGraph.retrofit.create(
                ApiServiceData::class.java
            )

            // Send the tiled hashes of the image to the server and store the result locally
            val imageHashJson = gc.HashMapper.fromResponse(
                service.sendTiledHashesToServer(
                    AuthProvider.token(this),
                    tiledHashes
                ).execute()
            )
            // The stored reply takes its contentHash from the tiledHashes that were sent.
            imageHashJson.contentHash = tiledHashes.contentHash!!
            val imageHashEntity =
                gc.HashMapper.toEntity(this, imageHashJson)
            SRLDatabase.getInstance(this)!!
                .hashDao().insert(imageHashEntity)

            // If full synchronisation is turned on then we will attempt to run a storage sync
            if (imageHashUtils.syncMode == SyncMode.FULL) {
                NetworkResyncIntentService.enqueueWork(this)
            }

            imageHashUtils.saveMetadata(
                metaWithHashes,
                this
            )

            val fileName = caFile.name
            val filePath = caFile.absolutePath
            val imageHashValue: String? = metaWithHashes.contentHash

            // Broadcast that the image has been saved
            LocalBroadcaster.send(
                this,
                Intent("com.lorberio.srllib.imageSuccessfullySaved")
                    .putExtra("IMAGE_FILE_NAME", fileName)
                    .putExtra("IMAGE_ABSOLUTE_PATH", filePath)
                    .putExtra("contentHash", imageHashValue)
            )

            // The source is deleted only on this success path, after the broadcast has gone out.
            if (deleteInternalFile) {
                File(dataFile!!).delete()
            }
        }
    }

    fun setImageHashUtils(imageHashUtils: ImageHashUtils) {
        this.imageHashUtils = imageHashUtils
    }

    companion object {
        const val TAG = "ImageHashService"
        /**
         * JobIntentService needs one fixed job id per service class; 9005 differs from the ids of
         * the video and resync services.
         */
        const val JOB_ID = 9005

        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(context, ImageHashService::class.java, JOB_ID, intent)
        }
    }
}
