/*
 * Holds the state that the camera implementations share and declares the operations CameraView
 * forwards to them. Subclasses open and close the device in start and stop and apply each setting
 * in its abstract setter, while the getters here only read back the protected fields. Results and
 * events go out through mCallback. getView just forwards to the preview's view. Scanning,
 * flat-surface detection and tap-to-focus are bare flags at this level, and they take effect only
 * where a subclass reads them.
 */
package com.lorberio.lib.camera;

import android.media.CamcorderProfile;
import android.view.View;

import com.lorberio.lib.json.popd.FocusPointData;

import java.util.Set;

/**
 * The camera behind a CameraView: CameraView's setters and actions delegate here, and results go
 * back through Callback (CameraView.CallbackBridge).
 */
public abstract class CameraViewImpl {

    /**
     * Set once in the constructor. Receives open and close events, captured pictures, recorded
     * videos, focus, zoom and frame updates.
     */
    protected final Callback mCallback;

    /**
     * Supplies the view that getView returns, which CameraView shows.
     */
    protected final PreviewImpl mPreview;

    /** The settings both camera APIs keep; each applies them its own way in its setters. */
    protected int mFacing = CameraView.FACING_BACK;
    protected int mFlash = CameraView.FLASH_AUTO;
    protected boolean mAutoFocus = true;
    protected int mWhiteBalance = 0;
    protected float mZoom = 0f;
    protected float mFocusDepth = 0f;
    /**
     * Stays 16:9 until setAspectRatio is called; that setter's boolean tells whether the ratio
     * actually changed.
     */
    protected AspectRatio mAspectRatio = AspectRatio.of(16, 9);
    /**
     * Degrees; stays 0 until a subclass stores a value from setDisplayOrientation.
     */
    protected int mDisplayOrientation = 0;

    public CameraViewImpl(Callback callback, PreviewImpl preview) {
        mCallback = callback;
        mPreview = preview;
    }

    public View getView() {
        return mPreview.getView();
    }

    /**
     * @return false when the camera could not be opened this way.
     */
    public abstract boolean start();

    public abstract void stop();

    public abstract boolean isCameraOpened();

    public abstract void setFacing(int facing);

    public int getFacing() {
        return mFacing;
    }

    public abstract Set<AspectRatio> getSupportedAspectRatios();

    /**
     * @return true when the ratio changed.
     */
    public abstract boolean setAspectRatio(AspectRatio ratio);

    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    public abstract void setAutoFocus(boolean autoFocus);

    public boolean getAutoFocus() {
        return mAutoFocus;
    }

    public abstract void setFlash(int flash);

    public int getFlash() {
        return mFlash;
    }

    public abstract void setFocusDepth(float value);

    public float getFocusDepth() {
        return mFocusDepth;
    }

    public abstract void setZoom(float zoom);

    public float getZoom() {
        return mZoom;
    }

    public abstract void setWhiteBalance(int whiteBalance);

    public int getWhiteBalance() {
        return mWhiteBalance;
    }

    /**
     * The base class only stores these flags and never acts on them, so toggling one changes
     * nothing unless the subclass in use checks it.
     */
    protected boolean mScanning = false;
    protected boolean mFlatSurfaceDetection = false;
    protected boolean mTapToFocus = false;

    public void setScanning(boolean isScanning) {
        mScanning = isScanning;
    }

    public boolean getScanning() {
        return mScanning;
    }

    public void setFlatSurfaceDetectionEnabled(boolean enabled) {
        mFlatSurfaceDetection = enabled;
    }

    public boolean isFlatSurfaceDetectionEnabled() {
        return mFlatSurfaceDetection;
    }

    public void setTapToFocusEnabled(boolean enabled) {
        mTapToFocus = enabled;
    }

    public boolean isTapToFocusEnabled() {
        return mTapToFocus;
    }

    public abstract void focusOnTouch(float x, float y);

    public abstract void releaseTappedFocus();

    public abstract void takePicture();

    /**
     * Takes its limits per call: maxDuration, maxFileSize and whether to record audio. The profile
     * is matched to the camera through getID.
     */
    public abstract boolean record(String path, int maxDuration, int maxFileSize, boolean recordAudio, CamcorderProfile profile);

    public abstract void stopRecording();

    public abstract boolean isRecording();

    public abstract void setDisplayOrientation(int displayOrientation);

    /** The platform camera id, as CamcorderProfile expects it. */
    public abstract int getID();

    /**
     * The events a subclass raises. The picture and video results carry FocusPointData, so the
     * focus used for a capture travels with it.
     */
    public interface Callback {

        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data, FocusPointData focusPointData);

        void onVideoRecorded(String path, FocusPointData focusPointData);

        void onFlatSurfaceDetectionStarted();

        void focusingOnPoint(int x, int y);

        void focusedOnPoint(int x, int y);

        void zoomUpdated(float zoom);

        /**
         * Gives the ratio in use when the requested one could not be applied.
         */
        void onAspectRatioFallback(int actualRatioWidth, int actualRatioHeight);

        void onMountError();

        /**
         * One preview frame's bytes together with its size and orientation.
         */
        void onFramePreview(byte[] data, int width, int height, int orientation);
    }
}
