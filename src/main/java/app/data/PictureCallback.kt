/*
 * A single-constant enum gives one shared CameraCallback, and the focus-lock report is ignored.
 */
package app.data

import com.lorberio.lib.camera.CameraCallback

/**
 * The callback the capture screen hands to CameraView.takePicture.
 */
enum class PictureCallback : CameraCallback {
    ON_PICTURE_TAKEN;

    override fun isLockFocusCalledOnCapture(lockFocusCalled: Boolean) {}
}
