/*
 * Fills an ImageMetadata with hashes of a JPEG and queues it for upload. computeMetadata writes a
 * content hash and a perceptual hash into the given object and returns it, or returns null if
 * either step throws. storeMetadata then builds, but does not send, the HTTP request for that
 * metadata and saves it as a sync record in the database. In FULL mode it also enqueues
 * MetadataSyncWorker to run once a network is connected. computeMetadata must succeed first,
 * because storeMetadata requires contentHash to be set.
 */
package com.lorberio.lib.utils

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.auth.AuthTokenHelper
import app.core.ServiceLocator
import app.media.HashUtils
import app.sync.SyncRecordMapper
import app.xmp.XmpImageWriter
import com.lorberio.lib.ExecutionMode
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.json.imageMetadataObjects.ImageMetadata
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lib.services.MetadataSyncWorker

/**
 * Hashes a photo into its metadata and stores the metadata request for syncing, the image
 * counterpart of VideoMetadataWriter.
 */
class ImageHashUtils(val context: Context, val executionMode: ExecutionMode = ExecutionMode.FULL) {

    /**
     * The writer that embeds the XMP segment in the saved copy.
     */
    var xmpWriter: XmpImageWriter? = null

    /**
     * Sets the content hash and the perceptual hash of the JPEG bytes; null when hashing fails.
     */
    fun computeMetadata(bytes: ByteArray, metadata: ImageMetadata): ImageMetadata? {
        return try {
            metadata.contentHash = HashUtils.hash(bytes)
            // Runs after contentHash has been set, so if it throws, the object keeps the new
            // content hash even though null is returned.
            metadata.pHash = pHashUtilsTurbo(context).perceptualHash(bytes)
            metadata
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Stores a sync record for the metadata request and, in FULL mode, schedules the sync worker.
     */
    fun storeMetadata(metadata: ImageMetadata, context: Context) {
        val serviceData: ApiServiceData = ServiceLocator.instance.getService(ApiServiceData::class.java)
        val token = AuthTokenHelper.getAuthorizationHeader(context)

        // request() only builds the HTTP request; nothing is sent here.
        val request = serviceData.sendMetadataToServer(token, metadata).request()

        val record = SyncRecordMapper.fromRequest(request)
        // Throws NullPointerException when contentHash is null, as it is when computeMetadata
        // never ran on this object.
        record.contentHash = metadata.contentHash!!

        val syncRecord = SyncRecordMapper.toSyncRecord(context, record)
        SRLDatabase.getInstance(context)!!.syncDao.insert(syncRecord)

        // In any other mode the record is only stored and no work is scheduled.
        if (executionMode == ExecutionMode.FULL) {
            val work = OneTimeWorkRequestBuilder<MetadataSyncWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag("SRLMetadataSyncWorker")
                .build()
            // Enqueues under a single unique name. APPEND_OR_REPLACE chains this request after any
            // pending work of that name, and starts a fresh chain if the earlier work failed or
            // was cancelled.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, work)
        }
    }
}
