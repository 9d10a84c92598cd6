package app.onboard

import android.annotation.SuppressLint
import android.content.Intent
import androidx.work.ListenableWorker
import b0.i_2
import b0.m_2
import b1.a_2
import com.lorberio.lib.calibrations.CalibrationException
import com.lorberio.lib.calibrations.ImageCalibrationWorker
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import sdk.R

/**
 * Ends one onboarding run. It deletes the temp JPEG, posts a notification, stops the worker,
 * broadcasts the outcome and may resume the worker's continuation.
 */
@SuppressLint("RestrictedApi")
class OnboardingResultCallback(
    private val file: File,
    private val worker: ImageCalibrationWorker,
    private val continuation: CancellableContinuation<ListenableWorker.Result>
) : CalibrationCallback<Void?> {
    override fun onSuccess(data: Void?) {
        // The temp copy is deleted first on both the success and the failure path.
        file.delete()
        val appContext = worker.applicationContext
        val smallIcon = worker.getNotificationIcon()
        val color = worker.getNotificationColor()
        val intent = worker.getStopPendingIntent()!!
        // Success posts with 1600 and the stop intent. Failure posts with 1602 and the start
        // intent.
        m_2(appContext).a("SRLCalibrationNotification", 1600,
            i_2(appContext, "srl_calibration")
                .apply {
                    e(appContext.getString(R.string.srl_notification_title))
                    d(appContext.getString(R.string.srl_notification_onboarding_device_image_setup_complete))
                    // maximum priority
                    h = 2
                    c(true)
                    p.icon = smallIcon
                    m = color
                    g = intent
                }.a()
        )
        // release() is called only on success, before the worker is stopped.
        worker.release()
        ImageCalibrationWorker.stop(worker)
        // The two outcomes use different broadcast actions so that listeners can tell them apart.
        a_2.a(worker.applicationContext).b(Intent("srl_image_calibration_complete"))
        if (!worker.running) {
            continuation.resume(ListenableWorker.Result.Success())
        }
    }

    override fun onFailure(exception: CalibrationException) {
        file.delete()

        val appContext = worker.applicationContext
        val smallIcon = worker.getNotificationIcon()
        val color = worker.getNotificationColor()
        val intent = worker.getStartPendingIntent()!!
        m_2(appContext).a("SRLCalibrationNotification", 1602,
            i_2(appContext, "srl_calibration")
                .apply {
                    e(appContext.getString(R.string.srl_notification_title))
                    d(appContext.getString(R.string.srl_notification_onboarding_device_image_setup_failure))
                    // maximum priority
                    h = 2
                    c(true)
                    p.icon = smallIcon
                    m = color
                    g = intent
                }.a()
        )
        ImageCalibrationWorker.stop(worker)
        a_2.a(worker.applicationContext).b(Intent("srl_image_calibration_failure"))
        // Whether the run resumes with Failure depends on worker.running, as on the success path.
        if (!worker.running) {
            continuation.resume(ListenableWorker.Result.Failure())
        }
    }
}
