/*
 * Reacts to CameraView events by updating the capture screen. A tap-to-focus marker is shown and
 * then fades out over one second. Scene-detection and capture state held by the activity is also
 * updated. UI work for detection start, picture capture and finished video is posted through
 * runOnUiThread as a CaptureUiRunnable with a numeric code. State resets and updates go straight
 * to CaptureActivity's static-style functions on whatever thread delivers the callback.
 */
package capture.listeners

import android.animation.ValueAnimator
import android.graphics.Point
import android.view.animation.DecelerateInterpolator
import com.lorberio.lib.camera.CameraView
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity

class CaptureCameraCallback(val activity: CaptureActivity) : CameraView.Callback() {

    /**
     * Places the marker and then fades the layout's alpha from 1 to 0 with deceleration over 1000
     * ms, redrawing every frame; FocusAnimatorListener clears the point when the fade ends.
     */
    override fun focusingOnRegion(left: Int, top: Int) {
        // The label is needed because inside the animator's apply block, this is the
        // ValueAnimator; this@layout reaches the focus layout.
        activity.binding.focusPointLayout.apply layout@{
            focusPoint = Point(left, top)

            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 1000
                interpolator = DecelerateInterpolator()
                addUpdateListener { this@layout.alpha = it.animatedValue as Float; this@layout.invalidate() }
                addListener(FocusAnimatorListener(this@layout))
            }.start()
        }
    }
    override fun on2DSceneDetectionStarted() {
        // The flag is set before the runnable is posted, so it already reads true when that
        // runnable runs.
        activity.sceneDetectionActive = true
        activity.runOnUiThread(CaptureUiRunnable(activity, 3))
    }
    override fun on2DSceneDetectionFailed() {
        CaptureActivity.resetSceneDetection(activity)
    }
    override fun onPictureCaptured(view: CameraView) {
        super.onPictureCaptured(view)
        activity.runOnUiThread(CaptureUiRunnable(activity, 4))
        CaptureActivity.updateCaptureState(activity, 1)
    }

    override fun onVideoRecorded(cameraView: CameraView) {
        super.onVideoRecorded(cameraView)
        // The recording-finished UI is posted only while the activity still marks itself as
        // recording; the detection reset and state update run in every case.
        if(activity.isRecording) {
            activity.runOnUiThread(CaptureUiRunnable(activity, 2))
        }
        CaptureActivity.resetSceneDetection(activity)
        CaptureActivity.updateCaptureState(activity, 3)
    }
    /**
     * Aspect-ratio fallbacks are ignored and nothing on screen changes.
     */
    override fun onAspectRatioFallback(width: Int, height: Int) {}
}
