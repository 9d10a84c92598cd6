/*
 * Abstract WorkManager coroutine worker. Its doWork hands this worker to an
 * ImageOnboardingCoroutine run through Coroutines.run and returns the Result that call produces.
 * Subclasses supply the service class, the start and stop pending intents, the notification icon
 * and color, and release. The static stop method sends an intent with the action "STOP" to the
 * subclass's service.
 */
package com.lorberio.lib.calibrations

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import coroutines.Coroutines
import app.onboard.ImageOnboardingCoroutine
import java.util.Objects
import validation.UriValidator

abstract class ImageCalibrationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    var startTimeMillis: Long = 0L
    val buffer = UriValidator(7)
    var running: Boolean = false

    override suspend fun doWork(): Result = Coroutines.run(ImageOnboardingCoroutine(this@ImageCalibrationWorker, null))

    companion object {
        @JvmStatic
        fun stop(worker: ImageCalibrationWorker) {
            Objects.requireNonNull(worker)
            val stopIntent = Intent(worker.applicationContext, worker.getServiceClass())
            // The target service must handle the "STOP" action itself; nothing here checks that it
            // does.
            stopIntent.action = "STOP"
            // From Android 8, startForegroundService requires the started service to call
            // startForeground promptly, even when it is only handling this stop request.
            ContextCompat.startForegroundService(worker.applicationContext, stopIntent)
        }
    }

    abstract fun release()

    abstract fun getStartPendingIntent(): PendingIntent
    abstract fun getStopPendingIntent(): PendingIntent
    abstract fun getServiceClass(): Class<Any>
    abstract fun getNotificationIcon(): Int
    abstract fun getNotificationColor(): Int
}
