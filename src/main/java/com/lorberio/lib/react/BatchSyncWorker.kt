package com.lorberio.lib.react

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope
import app.sdk.Lorberio
import java.util.concurrent.TimeUnit

class BatchSyncWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {
    /**
     * Always reports success; leftover records are carried forward by scheduling a new run rather
     * than by a retry.
     */
    override suspend fun doWork(): Result = coroutineScope {
        // Throws if no Lorberio instance exists, and the exception fails this run.
        val sdk = Lorberio.instance!!
        sdk.getStore().syncPending()
        // Queue another run while records are still pending
        if (sdk.getStore().hasPendingRecords() && sdk.reactiveEnabled) {
            val manager = WorkManager.getInstance(applicationContext)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build()

            val request = OneTimeWorkRequestBuilder<BatchSyncWorker>()
                .addTag("srl_reactive_batch_sync_tag")
                .setConstraints(constraints)
                .setInitialDelay(6, TimeUnit.HOURS)
                .build()
            // APPEND_OR_REPLACE chains this request after the work already under this unique name
            // instead of dropping it; a failed or cancelled chain is replaced.
            manager.enqueueUniqueWork("srl_reactive_batch_sync", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        }
        return@coroutineScope Result.success()
    }
}
