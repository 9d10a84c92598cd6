/*
 * Holds the capture screen's views, either inflated or bound once, so listeners read fields
 * instead of looking views up. bind looks each id up under the root and fails at once when one is
 * missing, so a layout that drops a view breaks at bind time rather than at first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBindings
import com.lorberio.lib.camera.CameraView
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.capture.FocusPointLayout

/**
 * The views of layout activity_capture, bound by CaptureActivity and read by its listeners.
 */
class CaptureActivityBinding(
    @JvmField val root: FrameLayout,
    @JvmField val cameraView: CameraView,
    @JvmField val focusPointLayout: FocusPointLayout,
    @JvmField val sceneDetectionOverlay: View,
    @JvmField val shutterView: View,
    @JvmField val recordingTimer: Chronometer,
    @JvmField val closeButton: View,
    @JvmField val flashButton: ImageView,
    @JvmField val pictureOfPictureToggle: ImageView,
    @JvmField val modeButton: View,
    @JvmField val captureButton: View,
    @JvmField val facingButton: View
) {
    companion object {
        /**
         * Inflates with no parent and without attaching, so the caller attaches root itself and
         * root's own layout attributes are not applied against a parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CaptureActivityBinding =
            bind(inflater.inflate(R.layout.activity_capture, null as ViewGroup?, false))

        @JvmStatic
        fun bind(rootView: View): CaptureActivityBinding {
            // The view class is inferred from the constructor parameter each call feeds; a missing
            // id throws NullPointerException carrying the resource name.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // Arguments follow the constructor's order, and the root itself must be a FrameLayout
            // or the cast throws.
            return CaptureActivityBinding(
                rootView as FrameLayout,
                find(R.id.camera_view),
                find(R.id.focus_point_layout),
                find(R.id.scene_detection_overlay),
                find(R.id.shutter_view),
                find(R.id.recording_timer),
                find(R.id.close_button),
                find(R.id.flash_button),
                find(R.id.picture_of_picture_toggle),
                find(R.id.mode_button),
                find(R.id.capture_button),
                find(R.id.facing_button)
            )
        }
    }
}
