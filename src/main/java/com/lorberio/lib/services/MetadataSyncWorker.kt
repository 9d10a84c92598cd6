/*
 * Uploads pending crash files first and then syncs pending media records through the store of the
 * Lorberio instance. If records or crash files are still left afterwards, it enqueues another run
 * of itself under the unique name "SRLMetadataSyncWorker", which needs a network connection.
 * ImageHashWorker enqueues under that same name, so both join one chain.
 */
package com.lorberio.lib.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.crash.CrashStore
import kotlinx.coroutines.coroutineScope
import app.sdk.Lorberio
import app.sync.MediaSyncer

class MetadataSyncWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result = coroutineScope {
        val crashStore = CrashStore(
                applicationContext
            )
        val repository: MediaSyncer = Lorberio
            .instance!!
            .getStore()
        crashStore.uploadPending()
        repository.syncPending()
        // Rescheduled while records or crash files remain.
        if(repository.hasPendingRecords() || crashStore.crashDir.listFiles()?.isNotEmpty() == true) {
            val builder: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(MetadataSyncWorker::class.java)
            builder.setConstraints(Constraints.Builder().apply {
                setRequiredNetworkType(NetworkType.CONNECTED)
            }.build())
            builder.addTag("SRLMetadataSyncWorker")
            val uploadWorkRequest: OneTimeWorkRequest = builder.build()
            // This worker is itself running under that name, so APPEND_OR_REPLACE queues the new
            // request to start after this run finishes.
            WorkManager.getInstance(applicationContext)
                .enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, uploadWorkRequest)
        }
        Result.success()
    }
}
