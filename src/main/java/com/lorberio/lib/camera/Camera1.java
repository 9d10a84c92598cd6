/*
 * Drives one camera through the android.hardware.Camera API for CameraView. start picks the first
 * camera whose facing matches, opens it, applies flash and zoom, installs the preview frame
 * callback, and starts the preview once the preview surface is ready. Settings held in the base
 * class reach the device through applyParameters. Photos and videos end in the shared Callback
 * with a FocusPointData whose test is always marked as failed, as no flat-surface scan runs here.
 * Between record and stopRecording the camera is unlocked and owned by a MediaRecorder.
 */
package com.lorberio.lib.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import com.lorberio.lib.json.popd.FocusPointData;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * Fallback over the old android.hardware.Camera API, used when Camera2 cannot open a camera.
 * Preview frames go to the PreviewFrameCallback as raw bytes with their size.
 */
@SuppressWarnings("deprecation")
public class Camera1 extends CameraViewImpl {

    private static final String TAG = "Camera1";

    private final CameraView.PreviewFrameCallback mPreviewFrameCallback;
    private Camera mCamera;
    /**
     * -1 means no camera has been chosen. start reports a mount error only while the id is still
     * -1 after its search.
     */
    private int mCameraId = -1;
    private MediaRecorder mMediaRecorder;
    private String mVideoPath;

    public Camera1(Callback callback, PreviewImpl preview, CameraView.PreviewFrameCallback previewFrameCallback) {
        super(callback, preview);
        mPreviewFrameCallback = previewFrameCallback;
        // The preview surface drives the camera: a changed surface restarts the preview and a
        // destroyed surface closes the camera.
        preview.callback = new PreviewImpl.Callback() {
            @Override
            public void onSurfaceChanged() {
                setUpPreview();
            }

            @Override
            public void onSurfaceDestroyed() {
                stop();
            }
        };
    }

    @Override
    public boolean start() {
        // Any facing other than front opens a back camera.
        int wanted = mFacing == CameraView.FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera of the wanted facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                mCameraId = i;
                break;
            }
        }
        if (mCameraId == -1) {
            mCallback.onMountError();
            return false;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open camera " + mCameraId, e);
            mCallback.onMountError();
            return false;
        }
        applyParameters();
        // Each frame reads the preview size from the camera's current parameters. The second
        // argument is passed as null.
        mCamera.setPreviewCallback((data, camera) -> {
            Camera.Size size = camera.getParameters().getPreviewSize();
            mPreviewFrameCallback.onPreviewFrame(data, null, size.width, size.height);
        });
        // Does nothing until the surface is ready. onSurfaceChanged calls it again later.
        setUpPreview();
        mCallback.onCameraOpened();
        return true;
    }

    private void setUpPreview() {
        if (mCamera == null || !mPreview.isReady()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getSurfaceHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Failed to start the preview", e);
        }
    }

    @Override
    public void stop() {
        // An active recording is finished first, which also reports its file through
        // onVideoRecorded.
        if (mMediaRecorder != null) {
            stopRecording();
        }
        if (mCamera != null) {
            // The frame callback is detached before release, so no frame arrives for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mCallback.onCameraClosed();
        }
    }

    @Override
    public boolean isCameraOpened() {
        return mCamera != null;
    }

    @Override
    public void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        if (isCameraOpened()) {
            stop();
            // Resetting the id makes start report a mount error when the new facing is missing,
            // instead of reopening the old camera.
            mCameraId = -1;
            start();
        }
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        // Only the current ratio is offered.
        return Collections.singleton(mAspectRatio);
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null || ratio.equals(mAspectRatio)) {
            return false;
        }
        // Only stored: no preview or picture size changes here.
        mAspectRatio = ratio;
        return true;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
        applyParameters();
    }

    @Override
    public void setFlash(int flash) {
        mFlash = flash;
        applyParameters();
    }

    @Override
    public void setFocusDepth(float value) {
        // Only stored. applyParameters sends neither focus depth nor white balance to this camera.
        mFocusDepth = value;
    }

    @Override
    public void setZoom(float zoom) {
        mZoom = zoom;
        applyParameters();
        mCallback.zoomUpdated(zoom);
    }

    @Override
    public void setWhiteBalance(int whiteBalance) {
        mWhiteBalance = whiteBalance;
    }

    @Override
    public void focusOnTouch(float x, float y) {
        // The tap is reported at once. focusedOnPoint follows when the autofocus run ends, whether
        // or not it succeeded, and the run is not steered by the tap point.
        mCallback.focusingOnPoint((int) x, (int) y);
        if (mCamera != null) {
            mCamera.autoFocus((success, camera) -> mCallback.focusedOnPoint((int) x, (int) y));
        }
    }

    @Override
    public void releaseTappedFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    @Override
    public void takePicture() {
        if (!isCameraOpened()) {
            throw new IllegalStateException("Camera is not ready. Call start() before takePicture().");
        }
        // Only the JPEG callback is set. The preview stops for the shot, so it is restarted after
        // the data is handed over.
        mCamera.takePicture(null, null, (data, camera) -> {
            FocusPointData focusPointData = new FocusPointData();
            focusPointData.setTestSuccess(false);
            mCallback.onPictureTaken(data, focusPointData);
            camera.startPreview();
        });
    }

    @Override
    public boolean record(String path, int maxDuration, int maxFileSize, boolean recordAudio, CamcorderProfile profile) {
        if (mCamera == null || mMediaRecorder != null) {
            return false;
        }
        // MediaRecorder can use the camera only while it is unlocked. The camera is locked again
        // after the recorder is released, both on failure and in stopRecording.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // With audio the whole profile is applied. Without audio the format, frame rate, size, bit
        // rate and encoder are set one by one, so no audio track is configured.
        if (recordAudio) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setProfile(profile);
        } else {
            mMediaRecorder.setOutputFormat(profile.fileFormat);
            mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            mMediaRecorder.setVideoEncoder(profile.videoCodec);
        }
        mMediaRecorder.setOutputFile(path);
        mMediaRecorder.setMaxDuration(maxDuration);
        mMediaRecorder.setMaxFileSize(maxFileSize);
        // Reaching either limit ends the recording as a manual stop would, including the
        // onVideoRecorded report.
        mMediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                    || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                stopRecording();
            }
        });
        // Kept so stopRecording can report the file.
        mVideoPath = path;
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Failed to start recording", e);
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
            return false;
        }
    }

    @Override
    public void stopRecording() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            // stop throws when nothing was recorded. The recorder is still released and the path
            // still reported.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to stop recording", e);
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (mCamera != null) {
            mCamera.lock();
        }
        FocusPointData focusPointData = new FocusPointData();
        focusPointData.setTestSuccess(false);
        mCallback.onVideoRecorded(mVideoPath, focusPointData);
    }

    @Override
    public boolean isRecording() {
        return mMediaRecorder != null;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        if (mCamera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            // For a back camera with sensor 90 and display 90: (90 - 90 + 360) % 360 = 0. For a
            // front camera with the same values: (360 - 180 % 360) % 360 = 180.
            int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + displayOrientation) % 360) % 360
                    : (info.orientation - displayOrientation + 360) % 360;
            mCamera.setDisplayOrientation(rotation);
        }
    }

    @Override
    public int getID() {
        // Before a camera is chosen, the id -1 is reported as 0.
        return Math.max(mCameraId, 0);
    }

    private void applyParameters() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        String flashMode;
        switch (mFlash) {
            case CameraView.FLASH_ON:
                flashMode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case CameraView.FLASH_TORCH:
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            case CameraView.FLASH_AUTO:
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case CameraView.FLASH_RED_EYE:
                flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                break;
            default:
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        // A flash mode the device does not list is skipped, so the previous mode stays in effect.
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        if (parameters.isZoomSupported()) {
            // mZoom scales the device's maximum zoom index, and the cast truncates. For example,
            // 0.5 with a maximum of 30 sets index 15.
            parameters.setZoom((int) (mZoom * parameters.getMaxZoom()));
        }
        mCamera.setParameters(parameters);
    }
}
