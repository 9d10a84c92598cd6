/*
 * Performs one step of the capture screen's UI changes, chosen by an integer action and posted
 * with runOnUiThread. Actions 0 and 3 are opposites: 3 disables the controls and shows the
 * overlay, while 0 enables them and hides it, and each also toggles the recording timer in video
 * mode. Action 2 restores the idle recording controls and action 1 stops the camera recording;
 * CaptureClickListener runs them in that order. Any other action reopens the shutter and then runs
 * action 0 straight away.
 */
package capture.listeners;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;

import com.lorberio.lorberioCapture.R;
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity;

import databinding.CaptureActivityBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * CaptureUiRunnable contains all of the logic relating to the UI elements
 * consisting of the recording timer, screen overlays, etc. in the context
 * of the CaptureActivity class.
 */
public final class CaptureUiRunnable implements Runnable {

    /**
     * Picks the step in run: 0 shows the controls, 1 stops recording, 2 resets the recording
     * controls and 3 hides the controls. Any other value reopens the shutter.
     */
    public final int                action;
    public final CaptureActivity activity;

    /**
     * Creates a runnable that performs the given UI action on the capture activity.
     *
     * @param activity {@code CaptureActivity} whose UI this runnable updates
     * @param action   which UI update to perform
     */
    public CaptureUiRunnable(CaptureActivity activity, int action) {

        super();
        this.action = action;
        this.activity = activity;
    }

    /**
     * Touches views and activity fields, so it has to run on the UI thread; each caller shown
     * posts it through runOnUiThread.
     */
    @Override
    public final void run() {
        switch (action) {
            case 0 :
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setControlsEnabled(true);
                activity.setOverlayVisibility(View.INVISIBLE);
                // The timer is shown again only in video mode; in photo mode it is left as it is.
                if (Intrinsics.areEqual(activity.captureMode, "video")) {
                    CaptureActivityBinding captureActivityBinding = activity.binding;
                    if (captureActivityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    captureActivityBinding.recordingTimer.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CaptureActivityBinding captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // Stops the camera first, then hands the activity's recordedVideo to
                // onRecordingStopped, passing whatever that field holds at this moment.
                captureActivityBinding.cameraView.stopRecording();
                activity.onRecordingStopped(activity.recordedVideo);
                break;
            // Undoes what CaptureClickListener action 0 changed when the recording started: the
            // buttons, the capture drawable, the recording flag and the timer.
            case  2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                captureActivityBinding.closeButton.setEnabled(true);
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                captureActivityBinding.facingButton.setEnabled(true);
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                captureActivityBinding.modeButton.setEnabled(true);
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                captureActivityBinding.captureButton.setBackgroundResource(R.drawable.btn_record);
                // Clearing recording lets the capture button start a new recording and lets the
                // facing button work again.
                activity.recording = false;
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                captureActivityBinding.recordingTimer.stop();
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // The stopped timer's base is reset to now, so it reads zero until the next
                // recording sets its own base.
                captureActivityBinding.recordingTimer.setBase(SystemClock.elapsedRealtime());
                break;

            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setControlsEnabled(false);
                activity.setOverlayVisibility(View.VISIBLE);
                if (Intrinsics.areEqual(activity.captureMode, "video")) {
                    captureActivityBinding = activity.binding;
                    if (captureActivityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    // In video mode the timer is hidden along with the controls; action 0 shows it
                    // again.
                    captureActivityBinding.recordingTimer.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // The close animation is cleared before the open animation starts, so the two
                // never run on the shutter at once.
                captureActivityBinding.shutterView.clearAnimation();
                captureActivityBinding = activity.binding;
                if (captureActivityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View shutterView = captureActivityBinding.shutterView;
                Object shutterOpenAnimation = activity.shutterOpenAnimation.getValue();
                Intrinsics.checkNotNullExpressionValue(shutterOpenAnimation, "<get-shutterOpenAnimation>(...)");
                shutterView.startAnimation((Animation) shutterOpenAnimation);
                // shutterClosed is cleared once the open animation has begun. Action 0 then runs
                // at once on the UI thread to enable the controls and hide the overlay.
                activity.shutterClosed = false;
                activity.runOnUiThread(new CaptureUiRunnable(activity, 0));
        }
    }

}
