/*
 * Hashes a recorded video as queued background work, stores the result and deletes the source
 * file. onHandleWork reads paths, metadata and the camera id from the intent and fetches a token
 * and a fresh nonce. It then calls VideoHashUtils in order: prepare, computeHash into the output
 * file, markStarted and store. Everything sits in one try, so any failure, including a missing
 * extra, is printed and the job ends with the source file kept.
 */
package com.lorberio.lib.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.JobIntentService
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaData
import nc.NonceGenerator
import rc.TokenProvider
import sc.VideoHashUtils
import java.io.File

class VideoHashService: JobIntentService() {

    private lateinit var videoHashUtils: VideoHashUtils

    fun configureWith(videoHashUtils: VideoHashUtils) {
        this.videoHashUtils = videoHashUtils
    }

    override fun onHandleWork(intent: Intent) {
        // A fresh VideoHashUtils per job, installed before any use of the lateinit field.
        configureWith(VideoHashUtils())

        try {
            // Not forced non-null, so a missing camera id reaches prepare as null.
            val cameraIdentifier = intent.getStringExtra("CAMERA_IDENTIFIER")
            val sourceFile = File(intent.getStringExtra("SOURCE_FILE_PATH")!!)
            val configToken = TokenProvider.token(this)
            val outputFile = File(intent.getStringExtra("DESTINATION_FILE_PATH")!!)
            val videoMetaData = intent.getSerializableExtra("VIDEO_METADATA") as VideoMetaData
            val nonce = NonceGenerator.generate(this)
            val sourceUri = Uri.fromFile(sourceFile)

            videoHashUtils.prepare(
                this,
                videoMetaData,
                sourceUri,
                configToken,
                cameraIdentifier,
                nonce
            )

            val videoHash = videoHashUtils.computeHash(
                sourceFile,
                videoMetaData.contentHash!!,
                outputFile
            )

            videoHashUtils.markStarted(this, videoMetaData)
            // A null result from computeHash throws here, after markStarted has already run.
            videoHashUtils.store(this, videoHash!!, videoMetaData.contentHash)

            // Reached only after store returns, so a failure anywhere above keeps the source file.
            if (sourceFile.exists()) {
                sourceFile.delete()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val JOB_ID = 9006

        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(context, VideoHashService::class.java, JOB_ID, intent)
        }
    }
}
