/*
 * Processes one video as a WorkManager coroutine job, using entries stored earlier in a
 * SharedPreferences file named from the VIDEO_METADATA_ID input. It reads the camera identifier,
 * the source and destination paths and the metadata JSON, and decodes that JSON with the service
 * locator's Moshi. It then calls the metadata writer in a fixed order: populate, embed the content
 * hash, upload, broadcast. The source video and the preferences file are removed only after all of
 * these calls return.
 */
package com.lorberio.lib.services

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.auth.getHeartbeatNonce
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.media.VideoMetadataWriter
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaDataJsonAdapter
import kotlinx.coroutines.coroutineScope
import java.io.File

/**
 * Returns success once the video is hashed, uploaded and reported; when a step below fails it asks
 * WorkManager to retry, with the stored entries still in place.
 */
class VideoHashWorker(appContext: Context, workerParameters: WorkerParameters): CoroutineWorker(appContext, workerParameters) {
    override suspend fun doWork(): Result = coroutineScope {
        val videoMetadataWriter = VideoMetadataWriter()
        try {
            val context = applicationContext
            val videoHashId = inputData.getString("VIDEO_METADATA_ID")
            // The file name joins the prefix and the input id, so an id of "42" gives
            // "VIDEO_METADATA42".
            val sharedPrefsFile = "VIDEO_METADATA$videoHashId"
            val sharedPreferences = context.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE)
            // The camera identifier may be null and is passed on to populateMetadata without a
            // check.
            val cameraIdentifier = sharedPreferences.getString("CAMERA_IDENTIFIER", null)
            val sourceFilePath = sharedPreferences.getString("SOURCE_FILE_PATH", null)
            // A missing path throws here, and the catch below retries it like any other failure.
            val sourceFile = File(sourceFilePath!!)
            val instanceId = InstanceIdProvider.getOrCreateInstanceId(context)
            val filePath = sharedPreferences.getString("DESTINATION_FILE_PATH", null)
            val file = File(filePath!!)
            val videoHashMetaDataJson = sharedPreferences.getString("VIDEO_METADATA", null)
            val moshi = ServiceLocator.instance.moshi
            val videoHashMetaDataJsonAdapter = VideoMetaDataJsonAdapter(moshi)
            // The !! turns a null decode result into a thrown exception, so it goes to retry like
            // the other failures.
            val videoMetaData = videoHashMetaDataJsonAdapter.fromJson(videoHashMetaDataJson)!!
            val heartbeatNonce = getHeartbeatNonce(context)
            val uri = Uri.fromFile(sourceFile)

            videoMetadataWriter.populateMetadata(context, videoMetaData, uri, instanceId, cameraIdentifier, heartbeatNonce)
            // The content hash must be non-null at this point, and the file returned here is the
            // one broadcast below.
            val hashedFile = videoMetadataWriter.embedContentHash(sourceFile, videoMetaData.contentHash!!, file)
            videoMetadataWriter.uploadMetadata(context, videoMetaData)
            videoMetadataWriter.broadcastProcessed(context, hashedFile!!, videoMetaData.contentHash!!)
            // Cleanup comes after the writer calls, so a failure in any of them leaves the source
            // video and the preferences for the next attempt.
            if (sourceFile.exists()) {
                sourceFile.delete()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(sharedPrefsFile)
            } else {
                // deleteSharedPreferences needs API 24, so only the contents are cleared here
                sharedPreferences.edit().clear().apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return@coroutineScope Result.retry()
        }
        Result.success()
    }
}
