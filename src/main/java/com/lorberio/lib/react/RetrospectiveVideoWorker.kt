package com.lorberio.lib.react

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import reactive.MediaFilter
import app.reactive.ReactiveMediaProcessor
import app.sdk.Lorberio
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RetrospectiveVideoWorker(appContext: Context, workerParameters: WorkerParameters):
    CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result {

        coroutineScope {
            val processor = ReactiveMediaProcessor(applicationContext).apply {
                startPolling()
            }

            launch {
                var retrospectivesSent = false
                try {
                    // The scan starts 5000 ms after polling begins. Polling keeps running during this
                    // wait.
                    delay(5000)

                    // With no instance or no last ID, nothing is scanned, but sensor polling is still
                    // stopped below.
                    Lorberio.instance?.lastVideoId?.let {
                        val projection = arrayOf(MediaStore.Video.Media._ID)
                        // Only rows with an ID above the last recorded one are read, in ascending
                        // order, so each successful item moves the stored ID forward. For example,
                        // with a last ID of 40 and rows 41 and 42, 41 is processed and then 42.
                        val selection = "${MediaStore.Video.Media._ID}> ?"
                        val selectionArguments =
                            arrayOf("$it")

                        val cursor = applicationContext.contentResolver.query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArguments,
                            "${MediaStore.Video.Media._ID} ASC")

                        val idCollection = mutableListOf<Long>()

                        // A null cursor leaves the list empty.
                        while(cursor != null && cursor.moveToNext()) {
                            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                            idCollection += id
                        }
                        cursor?.close()

                        idCollection.forEach { videoId ->
                            val videoUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId)

                            // Excluded items are skipped without advancing the stored ID.
                            if (MediaFilter.isExcluded(applicationContext, videoUri)) {
                                return@forEach
                            }

                            if (processor.processUri(applicationContext, videoUri, true)) {
                                Lorberio.instance?.setLastVideoId(videoId)
                                retrospectivesSent = true
                            }
                        }
                    }
                } finally {
                    // Polling is stopped whether or not anything was sent, also when processing
                    // throws or the worker is cancelled.
                    processor.metadataManager.stopSensorPolling()
                }

                // The heartbeat and commit happen only after at least one item was processed.
                if (retrospectivesSent) {
                    processor.sendHeartbeat(applicationContext)
                    Lorberio.instance!!.getStore().syncPending()
                }
            }
        }.join()

        return Result.success()
    }
}
