/*
 * Dispatches every click on the capture screen through one listener, whose integer action is fixed
 * at construction and picks the branch in onClick. Each branch reads and writes state held on the
 * CaptureActivity, such as captureMode, recording, flashMode, facing and pictureOfPicture. Most
 * branches also update the view binding and log a FirebaseAnalytics event, so the activity's
 * binding, and outputDirectory for captures, must be set before such a click arrives. Stopping a
 * recording is handed to CaptureUiRunnable, which restores the idle controls and then stops the
 * camera. The same class is reused with action 6 as the listener of the audio permission rationale
 * dialog.
 */
package capture.listeners;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorberio.lorberioCapture.R;
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity;
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity;

import app.data.PictureCallback;
import androidx.core.app.ActivityCompat;
import databinding.CaptureActivityBinding;
import preferences.Preferences;
import kotlin.jvm.internal.Intrinsics;
import app.media3.DialogFactory;

import java.io.File;

/**
 * CaptureClickListener serves as the central onClick listener for all actions performed in the
 * capture activity.
 */
public final class CaptureClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 capture, 1 flash, 2 facing, 3 capture mode, 4
     * picture-of-picture and 5 close. Any other value, such as the 6 used for the rationale
     * dialog, opens the app's settings page.
     */
    public final int                action;
    public final CaptureActivity activity;

    /**
     * Creates a listener that performs the given action on the capture activity.
     *
     * @param activity {@code CaptureActivity} from which this listener will be triggered
     * @param action   which action a click performs
     */
    public CaptureClickListener(CaptureActivity activity, int action) {

        // No validation happens here; an unknown action is only noticed at click time, where it
        // falls to the default branch.
        this.action = action;
        this.activity = activity;
    }


    /**
     * Performs the action chosen at construction: taking a photo or starting/stopping a
     * recording, cycling the flash, switching the camera facing, switching the capture mode,
     * toggling picture-of-picture, closing the activity or opening the app's settings.
     *
     * @param root the clicked {@code View}
     */
    @Override
    public final void onClick(View root) {

        // Each branch ends with break, so no click ever runs more than one action.
        switch (action) {
            case 0 :
                // Fails fast if the listener was built with a null activity, before any of its
                // fields are read.
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // The mode string decides between a still capture and a record toggle; a mode
                // other than "photo" or "video" makes the click do nothing.
                if (Intrinsics.areEqual(activity.captureMode, "photo")) {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                    analytics.logEvent("camera_capture_photo", null);
                    try {
                        // The binding is read again and checked before each use below;
                        // throwUninitializedPropertyAccessException always throws, so the throw
                        // null after it is never reached.
                        CaptureActivityBinding  captureActivityBinding = activity.binding;

                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            File outputDirectory = activity.outputDirectory;
                            if (outputDirectory == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("outputDirectory");
                                throw null;
                            }
                            // The picture goes into outputDirectory and is reported through
                            // PictureCallback.ON_PICTURE_TAKEN; the shutter steps below run as
                            // soon as this call returns.
                            captureActivityBinding.cameraView.takePicture(outputDirectory,
                                    PictureCallback.ON_PICTURE_TAKEN);
                        }
                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            // The shutter overlay is made visible and any earlier animation on it
                            // is cleared, so the close animation starts from a fresh state.
                            captureActivityBinding.shutterView.setVisibility(View.VISIBLE);
                        }
                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            captureActivityBinding.shutterView.clearAnimation();
                        }
                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            View shutterView = captureActivityBinding.shutterView;
                            Object shutterCloseAnimation = activity.shutterCloseAnimation.getValue();
                            Intrinsics.checkNotNullExpressionValue(shutterCloseAnimation, "<get-shutterCloseAnimation>(...)");
                            shutterView.startAnimation((Animation) shutterCloseAnimation);
                            // Controls stay disabled while the shutter is closed;
                            // CaptureUiRunnable's default branch reopens the shutter and then runs
                            // its action 0, which enables them again.
                            activity.setControlsEnabled(false);
                        }
                    } catch (IllegalStateException exception) {
                        // If any call in the try block throws IllegalStateException, the remaining
                        // shutter and control steps are skipped and only a short camera_too_soon
                        // toast is shown.
                        Toast.makeText(activity, R.string.camera_too_soon, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (Intrinsics.areEqual(activity.captureMode, "video")) {
                    // The recording flag gives the button two meanings: false starts a new
                    // recording here, true stops the current one in the else branch.
                    if (!activity.recording) {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                        analytics.logEvent("camera_capture_video", null);

                        // The flag is set before record() is called, so the facing branch (action
                        // 2) already ignores clicks while the recording is starting.
                        activity.recording = true;
                        CaptureActivityBinding captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            // Close, facing and mode buttons stay disabled for the length of the
                            // recording; CaptureUiRunnable action 2 is what enables them again.
                            captureActivityBinding.closeButton.setEnabled(false);
                        }

                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            captureActivityBinding.facingButton.setEnabled(false);
                        }

                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            captureActivityBinding.modeButton.setEnabled(false);
                        }

                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            File outputDirectory = activity.outputDirectory;
                            if (outputDirectory == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("outputDirectory");
                                throw null;
                            }
                            // Records into outputDirectory using the device's 720p
                            // CamcorderProfile.
                            captureActivityBinding.cameraView.record(outputDirectory, true,
                                    CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                        }
                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            // The capture button shows the stop drawable while recording;
                            // CaptureUiRunnable action 2 swaps it back to btn_record.
                            captureActivityBinding.captureButton.setBackgroundResource(R.drawable.btn_stop_recording);
                        }

                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            // Setting the base to the current elapsedRealtime just before start
                            // makes the timer count up from zero for this recording.
                            captureActivityBinding.recordingTimer.setBase(SystemClock.elapsedRealtime());
                        }

                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else {
                            captureActivityBinding.recordingTimer.start();
                        }
                    } else {
                        // Both runnables are posted from the UI thread, where runOnUiThread runs
                        // them at once. Action 2 therefore resets the controls and clears
                        // recording before action 1 stops the camera and passes recordedVideo to
                        // onRecordingStopped.
                        activity.runOnUiThread(new CaptureUiRunnable(activity, 2));
                        activity.runOnUiThread(new CaptureUiRunnable(activity, 1));
                    }
                }

                break;
            case 1 :
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flash cycles from auto to on to off and back to auto, and each step logs the
                // new value and updates the icon. flashMode must not be null, because switching on
                // a null String throws NullPointerException; any other value is left unchanged.
                String flashMode = activity.flashMode;
                switch (flashMode) {
                    case "auto":
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                        Bundle bundle = new Bundle();
                        bundle.putString("value", "on");
                        analytics.logEvent("camera_cycle_flash", bundle);
                        activity.flashMode = "on";
                        CaptureActivityBinding captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        captureActivityBinding.flashButton.setImageResource(R.drawable.ic_flash_on);
                        break;

                    case "on":
                        analytics = FirebaseAnalytics.getInstance(activity);
                        bundle = new Bundle();
                        bundle.putString("value", "off");
                        analytics.logEvent("camera_cycle_flash", bundle);

                        activity.flashMode = "off";
                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        captureActivityBinding.flashButton.setImageResource(R.drawable.ic_flash_off);
                        break;

                    case "off":
                        analytics = FirebaseAnalytics.getInstance(activity);
                        bundle = new Bundle();
                        bundle.putString("value", "auto");
                        analytics.logEvent("camera_cycle_flash", bundle);

                        activity.flashMode = "auto";
                        captureActivityBinding = activity.binding;
                        if (captureActivityBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        captureActivityBinding.flashButton.setImageResource(R.drawable.ic_flash_auto);
                        break;
                }

                CaptureActivityBinding flashBinding = activity.binding;
                if (flashBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // Runs after the switch for every value, so an unrecognised flashMode is still
                // passed to the camera view as it stands.
                flashBinding.cameraView.setFlash(
                        activity.flashMode
                );
                break;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The facing cannot change while recording: the click is ignored entirely, with no
                // analytics event.
                if (!activity.recording) {
                    String facing = activity.facing;
                    if (Intrinsics.areEqual(facing, "front")) {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                        Bundle bundle = new Bundle();
                        bundle.putString("facing", "back");
                        analytics.logEvent("camera_switch_facing", bundle);
                        // The logged value is the facing being switched to, not the current one.
                        activity.switchToBackCamera();
                    } else {
                        if (Intrinsics.areEqual(facing, "back")) {
                            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                            Bundle bundle = new Bundle();
                            bundle.putString("facing", "front");
                            analytics.logEvent("camera_switch_facing", bundle);
                            activity.switchToFrontCamera();
                        }
                    }

                    CaptureActivityBinding captureActivityBinding = activity.binding;
                    if (captureActivityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    // setFacing receives whatever activity.facing holds after the switch call
                    // above. If facing was neither "front" nor "back", the current value is
                    // applied again unchanged.
                    captureActivityBinding.cameraView.setFacing(
                            activity.facing
                    );
                }

                break;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Going from photo to video needs the RECORD_AUDIO permission, while going from
                // video to photo switches at once.
                if (Intrinsics.areEqual(activity.captureMode, "photo")) {
                    // Below API 23 permissions are granted at install time, so the check is
                    // skipped and video mode is entered directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        // With no rationale to show, the system permission dialog is requested
                        // with request code 3. The mode is not switched during this click; the
                        // grant result arrives later under that code.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                                    3);
                        } else {
                            // When a rationale should be shown, an alert dialog explains the need
                            // for audio. Its listener is a new CaptureClickListener with action 6,
                            // which reaches the default branch and opens the app's settings page.
                            DialogFactory.INSTANCE.createAlertDialog(
                                    activity,
                                    R.string.record_audio_rationale_title,
                                    R.string.record_audio_rationale_message,
                                    null,
                                    0,
                                    R.string.record_audio_rationale_positive,
                                    R.string.record_audio_rationale_negative,
                                    0,
                                    new CaptureClickListener(activity, 6),
                                    null);
                        }

                    } else {
                        activity.switchToVideoMode();
                    }
                } else if (Intrinsics.areEqual(activity.captureMode, "video")) {
                    activity.switchToPhotoMode();
                }

                break;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flag is flipped, stored through Preferences under "picture_of_picture" and
                // logged with its new value. Only after that is onPictureOfPictureChanged called,
                // so the activity sees the updated field.
                boolean pictureOfPicture = !activity.pictureOfPicture;
                activity.pictureOfPicture = pictureOfPicture;
                Preferences.INSTANCE.putBoolean(activity, "picture_of_picture", pictureOfPicture);
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("enabled", activity.pictureOfPicture);
                analytics.logEvent("camera_ec_toggled", bundle);
                activity.onPictureOfPictureChanged();
                break;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // When openGalleryOnClose is set, the gallery is started with
                // FLAG_ACTIVITY_CLEAR_TOP before this activity finishes. That flag reuses a
                // gallery already in the task and drops any activities above it.
                if (activity.openGalleryOnClose) {
                    Intent galleryIntent = new Intent(activity, GalleryActivity.class);
                    galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(galleryIntent);
                }

                activity.finish();
                break;

            default:
                // Opens the system settings page of this app.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The package URI built from getPackageName makes the settings screen show this
                // app's details, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent =
                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);

                break;
        }
    }

}
