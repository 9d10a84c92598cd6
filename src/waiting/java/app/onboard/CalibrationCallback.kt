/*
 * Finishes one video calibration run started by OnboardContinuation. Either outcome deletes the
 * temporary video copy and posts a notification tagged "SRLCalibrationNotification": id 1604 for
 * success, id 1605 for failure. It then tears the worker down through
 * VideoCalibrationWorker.destruct and sends a local broadcast naming the outcome. Last, it resumes
 * the coroutine suspended in OnboardContinuation.execute with success or failure, but only if the
 * worker's running flag is false after that teardown.
 */
package app.onboard

import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ListenableWorker
import com.lorberio.lib.calibrations.CalibrationException
import com.lorberio.lib.calibrations.VideoCalibrationWorker
import kotlinx.coroutines.CancellableContinuation
import sdk.R
import java.io.File
import kotlin.coroutines.resume

/**
 * The continuation is the one OnboardContinuation.execute suspends on; resuming it is what ends
 * the worker's result.
 */
internal class CalibrationCallback(
    private val outputFile: File,
    private val worker: VideoCalibrationWorker,
    private val continuation: CancellableContinuation<ListenableWorker.Result>) : CalibrationListener {

    /**
     * The result argument is not used. The success intent must be set before calibration starts,
     * because the !! throws otherwise and nothing after it runs.
     */
    override fun onSuccess(result: Any?) {
        outputFile.delete()
        worker.apply {
            val context = applicationContext
            val smallIcon = notificationIcon
            val color = notificationColor
            val contentIntent = successPendingIntent!!
            NotificationManagerCompat.from(context).notify("SRLCalibrationNotification", 1604,
                NotificationCompat.Builder(context, "srl_calibration")
                    .setContentTitle(context.getString(R.string.srl_notification_title))
                    .setContentText(context.getString(R.string.srl_notification_onboarding_device_video_setup_complete))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setSmallIcon(smallIcon)
                    .setColor(color)
                    .setContentIntent(contentIntent)
                    .build())
            // release() runs only on this success path, and always before destruct.
            release()
            VideoCalibrationWorker.destruct(this)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("srl_video_calibration_complete"))
        }

        // The resume is guarded by the running flag; if the teardown above left it true, this
        // callback returns without resuming the continuation.
        if (!worker.running) {
            continuation.resume(ListenableWorker.Result.success())
        }
    }

    /**
     * The exception may be null; it is only passed to the log call.
     */
    override fun onFailure(e: CalibrationException?) {
        //Clean up output file
        outputFile.delete()

        Log.e("CalibrationWorker", "Video calibration failed", e)

        worker.apply {
            val context = applicationContext
            val smallIcon = notificationIcon
            val color = notificationColor
            // A tap on the failure notification opens startAppPendingIntent, which must be
            // non-null for the same !! reason as on the success path.
            val contentIntent = startAppPendingIntent!!
            NotificationManagerCompat.from(context).notify("SRLCalibrationNotification", 1605,
                NotificationCompat.Builder(context, "srl_calibration")
                    .setContentTitle(context.getString(R.string.srl_notification_title))
                    .setContentText(context.getString(R.string.srl_notification_onboarding_device_video_setup_failure))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setSmallIcon(smallIcon)
                    .setColor(color)
                    .setContentIntent(contentIntent)
                    .build())
            VideoCalibrationWorker.destruct(this)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("srl_video_calibration_failure"))
        }

        // The same running-flag guard applies, and this path resumes with failure.
        if (!worker.running) {
            continuation.resume(ListenableWorker.Result.failure())
        }
    }
}
