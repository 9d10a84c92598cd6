package com.lorberio.lib.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.ServiceLocator
import kotlinx.coroutines.coroutineScope
import app.sdk.Lorberio
import sync.Syncer2

/**
 * Uploads pending crash logs and sync records, then enqueues itself again while anything remains.
 */
class MetadataSyncWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result = coroutineScope {
        val crashDestination = ServiceLocator
            .instance
            .getCrashLogStore(
                applicationContext
            )
        val repository: Syncer2 = Lorberio
            .instance!!
            .repository
        crashDestination.uploadPending()
        repository.syncPending()
        // listFiles() returns an array, even an empty one, for any existing directory. So an
        // existing crash directory alone causes rescheduling.
        if(repository.hasPendingRecords() || crashDestination.crashDir.listFiles() != null) {
            val builder: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(MetadataSyncWorker::class.java)
            builder.setConstraints(Constraints.Builder().apply {
                setRequiredNetworkType(NetworkType.CONNECTED)
            }.build())
            builder.addTag("SRLMetadataSyncWorker")
            val uploadWorkRequest: OneTimeWorkRequest = builder.build()
            // Same unique name and policy as ImageHashWorker, so all uploads form one chain that
            // runs only with a network.
            WorkManager.getInstance(applicationContext)
                .enqueueUniqueWork("SRLMetadataSyncWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, uploadWorkRequest)
        }
        Result.success()
    }
}
