/*
 * A WorkManager worker that handles the content URIs that triggered it. It keeps the URIs the
 * media processor accepts, waits, and processes each one except the onboarding video, recording
 * the id of each processed video. It then either queues a deferred batch sync or syncs pending
 * data at once. Sensor polling starts before processing and a finally block stops it. On an
 * exception the worker retries for the first attempts, then saves a fatal crash record, and both
 * outcomes reschedule the safety net.
 */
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
import com.lorberio.lib.crash.net.Crash
import app.crash.CrashStore
import app.api.CrashUploader
import app.core.ServiceLocator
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

internal class ProcessVideoWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {
    /**
     * Only an explicit `retrospectiveEnabled == false` stops the work. A null `Lorberio.instance`
     * makes the comparison false, so processing goes ahead.
     */
    override suspend fun doWork(): Result = coroutineScope {
        try {
            if(Lorberio.instance?.retrospectiveEnabled==false){
                Log.e("ProcessVideoWorker","Lorberio SDK is not configured for reactive mode")
                return@coroutineScope Result.failure()
            }
            val onboardingUriField = inputData.getString("onboardingUri")
            // A missing or empty input value gives null, so the skip check below compares each
            // path against null.
            val onboardingUri=if(onboardingUriField.isNullOrEmpty()) null else Uri.parse(onboardingUriField)
            val mediaProcessor =ReactiveMediaProcessor(applicationContext)
            // These are the URIs whose change fired this work request, and only those the
            // processor accepts as eligible are kept.
            val uris= triggeredContentUris.filter { mediaProcessor.isEligible(applicationContext,it,null) }
            // With no eligible URI, polling never starts and the worker goes straight to
            // scheduling the safety net and returning success.
            if(uris.isNotEmpty()){
                mediaProcessor.startPolling()
                // The inner scope hands a failure of the processing to the catch below instead of
                // cancelling the worker's scope.
                val job=coroutineScope { launch {
                    var processed = false
                    try {
                        // Wait before processing the triggered videos
                        delay(5000L)
                        for (uri in uris) {
                            // The onboarding video is skipped
                            if (onboardingUri?.path != uri.path) {
                                if (mediaProcessor.processUri(applicationContext, uri)) {
                                    processed = true
                                    // Each processed URI overwrites the stored id, so the last
                                    // processed one in list order wins, and a null instance just
                                    // skips the update.
                                    val lorberio = Lorberio.instance ?: continue
                                    // For a URI ending in "/42" the last segment "42" becomes the
                                    // id 42.
                                    lorberio.setLastVideoId(uri.lastPathSegment?.toLong()!!)
                                }
                            }
                        }
                    } finally {
                        // Also stopped when processing throws or the worker is cancelled
                        mediaProcessor.metadataManager.stopSensorPolling()
                    }
                    // The heartbeat and the sync run only if at least one URI was processed.
                    if (processed) {
                        mediaProcessor.sendHeartbeat(applicationContext)
                        val lorberio = Lorberio.instance!!
                        if (lorberio.batchSyncEnabled) {
                            val constraints = Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .setRequiresBatteryNotLow(true)
                                .build()
                            // With KEEP, a pending sync under the same unique name stays and this
                            // request is dropped, so repeated triggers do not push the six-hour
                            // delay further out.
                            val request = OneTimeWorkRequestBuilder<BatchSyncWorker>()
                                .addTag("srl_reactive_batch_sync_tag")
                                .setConstraints(constraints)
                                .setInitialDelay(6L, TimeUnit.HOURS)
                                .build()
                            WorkManager.getInstance(applicationContext)
                                .enqueueUniqueWork("srl_reactive_batch_sync", ExistingWorkPolicy.KEEP, request)
                        } else {
                            lorberio.getStore().syncPending()
                        }
                    }
                } }
                job.join()
            }

            SafetyNetScheduler.schedule(applicationContext, true)
            return@coroutineScope Result.success()
        } catch (e: Exception) {
            Log.e("ProcessVideoWorker", "Processing video failed", e)
            // runAttemptCount starts at 0, so attempts 0 and 1 retry and a failure on attempt 2 is
            // recorded as a crash and ends the work.
            if(runAttemptCount<2){
                return@coroutineScope Result.retry()
            }else{
                Log.e("ProcessVideoWorker", "Processing video failed. Max retries exceeded", e)
                val ctx: Context = applicationContext
                ServiceLocator.instance.getService(CrashUploader::class.java)
                ServiceLocator.instance.moshi.adapter(Crash::class.java).nullSafe()
                File(ctx.cacheDir, "crashes")
                // The crash is marked fatal and carries the full stack trace of the caught
                // exception, saved through CrashStore.
                val crash = Crash()
                crash.isFatal = true
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                pw.flush()
                crash.stacktrace = sw.toString()
                val crashStore = CrashStore(ctx)
                crashStore.saveCrash(crash)
                // The safety net is scheduled on final failure as well as on success.
                SafetyNetScheduler.schedule(applicationContext, true)
                return@coroutineScope Result.failure()

            }
        }
    }
}
