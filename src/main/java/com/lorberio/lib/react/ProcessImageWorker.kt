package com.lorberio.lib.react

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.api.CrashUploader
import app.crash.CrashStore
import app.core.ServiceLocator
import com.lorberio.lib.crash.net.Crash
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.reactive.ReactiveMediaProcessor
import app.reactive.SafetyNetScheduler
import app.sdk.Lorberio
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.TimeUnit

class ProcessImageWorker(
    appContext: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result = coroutineScope {
        try {
            val sdk = Lorberio.instance
            // A missing instance is not treated as disabled; processing still goes ahead.
            if (sdk != null) {
                if (!sdk.reactiveEnabled) {
                    Log.e("ProcessImageWorker", "Lorberio SDK is not configured for reactive mode")
                    return@coroutineScope Result.failure()
                }
            }

            // Parse Onboarding URI
            val onboardingUri = inputData.getString("onboardingUri")?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }

            // 1. Create the Media Processor
            val processor = ReactiveMediaProcessor(applicationContext)

            // 2. Filter URIs - Only keep those that are eligible for processing
            val eligibleUris = triggeredContentUris.filter {
                processor.isEligible(applicationContext, it, null)
            }

            if (eligibleUris.isNotEmpty()) {
                // 3. Start Sampling
                processor.startPolling()

                // Becomes true once any URI is processed; stays false if every URI is skipped or
                // processUri returns false.
                var processed = false
                // The inner scope hands a failure of the processing to the catch below instead of
                // cancelling the worker's scope.
                val processingJob = coroutineScope { launch {
                    try {
                        // 4. Wait for sampling to stabilize
                        delay(5000L)

                        // Runs only after the 5 s delay, so sensor readings have settled while polling
                        // continues.
                        eligibleUris.forEach { uri ->
                            // Double check it's not the onboarding image
                            if (uri.path == onboardingUri?.path) return@forEach

                            if (processor.processUri(applicationContext, uri)) {
                                processed = true
                            }
                            // Updated for every eligible URI except the onboarding one; the last path
                            // segment must parse as a Long.
                            Lorberio.instance?.setLastImageId(uri.lastPathSegment?.toLong()!!)
                        }
                    } finally {
                        // 5. Stop Sampling, also when processing throws or the worker is cancelled
                        processor.metadataManager.stopSensorPolling()
                    }

                    if (processed) {
                        // Send telemetry
                        processor.sendHeartbeat(applicationContext)
                        // Sync - If batch sync is enabled, queue it in the background, otherwise, sync it
                        val sdk = Lorberio.instance!!
                        // Batch mode defers upload by six hours and waits for charging and a
                        // network connection; otherwise pending records sync immediately.
                        if (sdk.batchSyncEnabled) {
                            val workerManager = WorkManager.getInstance(applicationContext)
                            val constraints = Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .setRequiresCharging(true)
                                .build()

                            val request = OneTimeWorkRequestBuilder<BatchSyncWorker>()
                                .addTag("srl_reactive_batch_sync_tag")
                                .setConstraints(constraints)
                                .setInitialDelay(6, TimeUnit.HOURS)
                                .build()
                            // KEEP leaves an already queued batch sync in place, so each new image
                            // does not restart its six-hour delay.
                            workerManager.enqueueUniqueWork(
                                "srl_reactive_batch_sync",
                                ExistingWorkPolicy.KEEP,
                                request
                            )
                        } else { sdk.getStore().syncPending() }
                    }
                } }

                // Joined so sensor polling is stopped and sync is queued or run before the worker
                // reports success.
                processingJob.join()
            }

            // Scheduled whether or not any URI was eligible or processed.
            SafetyNetScheduler.schedule(applicationContext, true)
            Result.success()

        } catch (e: Exception) {
            Log.e("ProcessImageWorker", "Processing image failed", e)

            // Retry until two attempts have been made
            if (runAttemptCount < 2) {
                Result.retry()
            } else {
                Log.e("ProcessImageWorker", "Processing image failed. Max retries exceeded", e)
                val context = applicationContext
                val crashService = ServiceLocator.instance.getService(CrashUploader::class.java)
                val crashAdapter = ServiceLocator.instance.moshi.adapter(Crash::class.java).nullSafe()
                val crashDir = File(context.cacheDir, "crashes")
                val crash = Crash()
                // Marked handled because the exception was caught here.
                crash.isFatal = false
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                pw.flush()
                crash.stacktrace = sw.toString()
                val recorder = CrashStore(context)
                recorder.saveCrash(crash)
                // Also scheduled on final failure, so both outcomes schedule the same follow-up.
                SafetyNetScheduler.schedule(applicationContext, true)
                Result.failure()
            }
        }
    }
}
