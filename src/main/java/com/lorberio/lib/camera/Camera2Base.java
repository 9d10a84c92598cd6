/*
 * Runs a Camera2 device for CameraView. start picks the first camera of the wanted facing,
 * collects preview and JPEG sizes, creates the CameraOutputs from the installed factory and opens
 * the device. onOpened then starts a session on the preview surface, and onConfigured sets the
 * repeating preview request and opens the FocusController on that session. Every setting change is
 * written into one shared preview request builder and reissued by updatePreview. A photo either
 * waits for the focus controller's scan when flat-surface detection is on, or is captured at once.
 * Stills and recordings are delegated to CameraOutputs, and results reach the Callback.
 */
package com.lorberio.lib.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.lorberio.lib.json.popd.FocusPointData;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import focus.FocusController;
import focus.FocusScanListener;

/**
 * Camera2 implementation: finds the camera of the wanted facing, opens it, runs the preview session
 * and keeps facing, flash, zoom, focus and aspect ratio. The still image and the recorded file come
 * from the hardware outputs behind {@link CameraOutputs}.
 */
public class Camera2Base extends CameraViewImpl implements FocusScanListener {

    private static final String TAG = "Camera2Base";

    protected final Context mContext;
    private final CameraManager mCameraManager;
    /**
     * Filled with the sizes the preview's output class supports. mPictureSizes gets the JPEG
     * sizes. Both are cleared and refilled on every start.
     */
    private final SizeMap mPreviewSizes = new SizeMap();
    private final SizeMap mPictureSizes = new SizeMap();
    /**
     * Posts the timed end of a recording on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mCameraId;
    private CameraCharacteristics mCameraCharacteristics;
    private CameraDevice mCamera;
    private CameraCaptureSession mCaptureSession;
    /**
     * Made anew for each session and shared by the preview, tap focus and the focus controller.
     * Settings written to it persist across updatePreview calls.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Null when no factory is installed. takePicture then reports a mount error and record refuses
     * to start.
     */
    private CameraOutputs mOutputs;
    private final FocusController mFocusController = new FocusController();
    /** The still waiting for the end of the five-point scan. */
    private CameraOutputs.StillRequest mPendingStill;

    private boolean mRecording = false;
    private String mRecordingPath;
    /**
     * Kept as one instance so stopRecording can remove exactly the runnable that was posted.
     */
    private final Runnable mMaxDurationStop = this::stopRecording;

    private final CameraDevice.StateCallback mCameraDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCamera = camera;
            mCallback.onCameraOpened();
            // The session needs the open device, so it starts here rather than in start(). It
            // still waits for a ready surface.
            startCaptureSession();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            mCallback.onCameraClosed();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Only the device is closed here. onCameraClosed follows through onClosed.
            camera.close();
            mCamera = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "onError: " + camera.getId() + " (" + error + ")");
            camera.close();
            mCamera = null;
            mCallback.onMountError();
        }
    };

    private final CameraCaptureSession.StateCallback mSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // A session configured after the device was closed is ignored.
            if (mCamera == null) {
                return;
            }
            mCaptureSession = session;
            updatePreview();
            // The focus controller gets the same builder instance, so its scan and updatePreview
            // work on shared request state.
            mFocusController.open(mCameraManager, (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE),
                    session, Camera2Base.this, mPreviewRequestBuilder);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(TAG, "Failed to configure capture session.");
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            // The field is cleared only if it still holds this session, so an old session closing
            // late does not drop a newer one.
            if (mCaptureSession != null && mCaptureSession.equals(session)) {
                mCaptureSession = null;
            }
        }
    };

    /** Reports when the autofocus started by a tap has settled. */
    private final CameraCaptureSession.CaptureCallback mTapFocusCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            MeteringRectangle[] regions = request.get(CaptureRequest.CONTROL_AF_REGIONS);
            // Only locked AF states count as settled, focused or not. The point reported is the
            // first region's left and top edge, not its centre.
            if (afState != null && regions != null && regions.length > 0
                    && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                mCallback.focusedOnPoint(regions[0].getX(), regions[0].getY());
            }
        }
    };

    public Camera2Base(Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview);
        mContext = context;
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mPreview.callback = new PreviewImpl.Callback() {
            @Override
            public void onSurfaceChanged() {
                startCaptureSession();
            }

            @Override
            public void onSurfaceDestroyed() {
                stop();
            }
        };
    }

    @Override
    public boolean start() {
        // Returns false without a mount error when no camera has the wanted facing.
        if (!chooseCameraIdByFacing()) {
            return false;
        }
        collectCameraInfo();
        CameraOutputs.Factory factory = CameraOutputs.Setting.factory;
        // The factory is read at each start, so one installed later takes effect at the next
        // start.
        mOutputs = factory != null ? factory.create(mContext, mCameraId) : null;
        try {
            // Opening is asynchronous: true only means the request was made, and failures arrive
            // later in onError. A null handler delivers the callbacks on the calling thread's
            // looper.
            mCameraManager.openCamera(mCameraId, mCameraDeviceCallback, null);
            return true;
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "Failed to open camera: " + mCameraId, e);
            return false;
        }
    }

    @Override
    public void stop() {
        if (mRecording) {
            // Stopping first also reports the recorded file before the session and device close.
            stopRecording();
        }
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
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
        // Only an open camera is restarted. A closed one picks up the facing at its next start.
        if (isCameraOpened()) {
            stop();
            start();
        }
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        return mPreviewSizes.ratios();
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null || ratio.equals(mAspectRatio)) {
            return false;
        }
        mAspectRatio = ratio;
        // A new ratio needs a new buffer size, so a running session is rebuilt.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
            startCaptureSession();
        }
        return true;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
        updatePreview();
    }

    @Override
    public void setFlash(int flash) {
        mFlash = flash;
        updatePreview();
    }

    @Override
    public void setFocusDepth(float value) {
        mFocusDepth = value;
        updatePreview();
    }

    @Override
    public void setZoom(float zoom) {
        mZoom = zoom;
        updatePreview();
        mCallback.zoomUpdated(zoom);
    }

    @Override
    public void setWhiteBalance(int whiteBalance) {
        mWhiteBalance = whiteBalance;
        updatePreview();
    }

    @Override
    public void focusOnTouch(float x, float y) {
        mCallback.focusingOnPoint((int) x, (int) y);
        if (mCaptureSession == null || mPreviewRequestBuilder == null) {
            return;
        }
        Rect active = activeArray();
        // Clamped to 1 so a view that is not laid out yet does not divide by zero.
        int viewWidth = Math.max(1, getView().getWidth());
        int viewHeight = Math.max(1, getView().getHeight());
        // View coordinates map to the active array by proportion. For example, with a 1080-wide
        // view and a 4000-wide array, a tap at x=540 gives centerX 2000.
        int centerX = (int) (x / viewWidth * active.width());
        int centerY = (int) (y / viewHeight * active.height());
        // The region is a square one tenth of the array width on a side. For example, 4000 gives
        // half 200 and a 400x400 square, whose left and top are clamped at 0.
        int half = Math.max(1, active.width() / 20);
        MeteringRectangle region = new MeteringRectangle(Math.max(centerX - half, 0), Math.max(centerY - half, 0),
                half * 2, half * 2, MeteringRectangle.METERING_WEIGHT_MAX - 1);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{region});
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        try {
            // A single capture carries the start trigger, and mTapFocusCallback reports when AF
            // locks.
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mTapFocusCallback, null);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Failed to focus on touch.", e);
        }
        // The trigger goes back to idle so the repeating request built from this builder does not
        // start focus again.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    @Override
    public void releaseTappedFocus() {
        if (mPreviewRequestBuilder != null) {
            // Clearing the regions and cancelling the trigger returns AF to the mode that
            // updatePreview sets from mAutoFocus.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            updatePreview();
        }
    }

    @Override
    public void takePicture() {
        if (!isCameraOpened()) {
            throw new IllegalStateException("Camera is not ready. Call start() before takePicture().");
        }
        if (mOutputs == null) {
            mCallback.onMountError();
            return;
        }
        // Size and orientation are fixed now, before any scan, so a rotation during the scan does
        // not change the still.
        final CameraSize size = pictureSize();
        final CameraOutputs.StillRequest request = new CameraOutputs.StillRequest(size.width, size.height,
                jpegOrientation(), mFacing, mFlash);
        if (mFlatSurfaceDetection && mPreviewRequestBuilder != null) {
            // The still follows the scan's result (onScanResult) or its unavailability.
            mPendingStill = request;
            mFocusController.startScan(mPreviewRequestBuilder);
            return;
        }
        // Without detection no scan runs, so the test counts as not passed.
        FocusPointData focusPointData = new FocusPointData();
        focusPointData.setTestSuccess(false);
        captureStill(request, focusPointData);
    }

    @Override
    public void onScanStarted() {
        mCallback.onFlatSurfaceDetectionStarted();
    }

    @Override
    public void onScanResult(FocusPointData data) {
        CameraOutputs.StillRequest request = mPendingStill;
        // Cleared first so a result arriving without a pending takePicture captures nothing.
        mPendingStill = null;
        if (request != null) {
            // Reapplies the stored settings to the shared builder before the still is taken.
            updatePreview();
            captureStill(request, data);
        }
    }

    @Override
    public void onScanUnavailable() {
        FocusPointData focusPointData = new FocusPointData();
        focusPointData.setTestSuccess(false);
        // An unavailable scan is handled as a finished scan that failed, so the still is still
        // taken.
        onScanResult(focusPointData);
    }

    private void captureStill(final CameraOutputs.StillRequest request, final FocusPointData focusPointData) {
        // A new thread is used for each still, so onPictureTaken and onMountError are called off
        // the main thread.
        new Thread(() -> {
            try {
                mCallback.onPictureTaken(mOutputs.captureStill(request), focusPointData);
            } catch (IOException e) {
                Log.e(TAG, "Still capture failed.", e);
                mCallback.onMountError();
            }
        }).start();
    }

    @Override
    public boolean record(String path, int maxDuration, int maxFileSize, boolean recordAudio, CamcorderProfile profile) {
        // Refuses a second recording, and refuses when no outputs exist.
        if (mRecording || mOutputs == null) {
            return false;
        }
        try {
            mOutputs.startRecording(path, profile, recordAudio, maxDuration);
        } catch (IOException e) {
            Log.e(TAG, "Failed to start recording.", e);
            return false;
        }
        mRecording = true;
        mRecordingPath = path;
        if (maxDuration > 0) {
            // postDelayed takes milliseconds. A maxDuration of 0 or less posts no timed stop.
            mMainHandler.postDelayed(mMaxDurationStop, maxDuration);
        }
        return true;
    }

    @Override
    public void stopRecording() {
        if (!mRecording) {
            return;
        }
        // Removing the timed stop keeps it from firing later and ending the next recording early.
        mMainHandler.removeCallbacks(mMaxDurationStop);
        mOutputs.stopRecording();
        mRecording = false;
        FocusPointData focusPointData = new FocusPointData();
        focusPointData.setTestSuccess(false);
        mCallback.onVideoRecorded(mRecordingPath, focusPointData);
    }

    @Override
    public boolean isRecording() {
        return mRecording;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        // Only stored. jpegOrientation reads it when a still is requested.
        mDisplayOrientation = displayOrientation;
    }

    @Override
    public int getID() {
        try {
            // Camera2 ids are strings. A non-numeric id reports 0, as does having no id.
            return mCameraId != null ? Integer.parseInt(mCameraId) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds the JPEG output sizes of the camera to map.
     */
    public void collectSizes(SizeMap map, StreamConfigurationMap streamConfigurationMap) {
        // Each size goes into the map, whose ratios() and sizes(ratio) are what
        // getSupportedAspectRatios and pictureSize read.
        Size[] sizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
        if (sizes != null) {
            for (Size size : sizes) {
                map.add(new CameraSize(size.getWidth(), size.getHeight()));
            }
        }
    }

    private boolean chooseCameraIdByFacing() {
        int wanted = mFacing == CameraView.FACING_FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The first listed camera with that facing is used. If reading any id's
                // characteristics throws, the search ends with false.
                if (facing != null && facing == wanted) {
                    mCameraId = id;
                    mCameraCharacteristics = characteristics;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to get a list of camera devices", e);
        }
        return false;
    }

    private void collectCameraInfo() {
        mPreviewSizes.clear();
        mPictureSizes.clear();
        StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Without a configuration map both size maps stay empty, so pictureSize falls back to
        // 1920x1080.
        if (map == null) {
            return;
        }
        Size[] previewSizes = map.getOutputSizes(mPreview.getOutputClass());
        if (previewSizes != null) {
            for (Size size : previewSizes) {
                mPreviewSizes.add(new CameraSize(size.getWidth(), size.getHeight()));
            }
        }
        collectSizes(mPictureSizes, map);
    }

    /** The largest picture size of the current ratio, else the largest of all, else 1920x1080. */
    private CameraSize pictureSize() {
        SortedSet<CameraSize> sizes = mPictureSizes.sizes(mAspectRatio);
        if (sizes != null && !sizes.isEmpty()) {
            return sizes.last();
        }
        CameraSize largest = null;
        for (AspectRatio ratio : mPictureSizes.ratios()) {
            CameraSize candidate = mPictureSizes.sizes(ratio).last();
            if (largest == null || candidate.compareTo(largest) > 0) {
                largest = candidate;
            }
        }
        return largest != null ? largest : new CameraSize(1920, 1080);
    }

    private int sensorOrientation() {
        Integer orientation = mCameraCharacteristics == null ? null
                : mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    private int jpegOrientation() {
        if (mFacing == CameraView.FACING_FRONT) {
            // Front, sensor 270, display 90: (270 - 90 + 360) % 360 = 180. Back, sensor 90,
            // display 90: (90 + 90) % 360 = 180.
            return (sensorOrientation() - mDisplayOrientation + 360) % 360;
        }
        return (sensorOrientation() + mDisplayOrientation) % 360;
    }

    private Rect activeArray() {
        Rect active = mCameraCharacteristics == null ? null
                : mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null) {
            // Without an active array size, the picture size gives the coordinate space for the
            // zoom crop and tap regions.
            CameraSize size = pictureSize();
            active = new Rect(0, 0, size.width, size.height);
        }
        return active;
    }

    private void startCaptureSession() {
        if (!isCameraOpened() || !mPreview.isReady()) {
            return;
        }
        SortedSet<CameraSize> sizes = mPreviewSizes.sizes(mAspectRatio);
        if (sizes != null && !sizes.isEmpty()) {
            // The largest preview size of the ratio sets the surface buffer. With no sizes the
            // buffer keeps its current size.
            mPreview.setBufferSize(sizes.last().width, sizes.last().height);
        }
        Surface surface = mPreview.getSurface();
        try {
            // A fresh builder drops settings written to the old one. updatePreview reapplies them
            // in onConfigured.
            mPreviewRequestBuilder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            mCamera.createCaptureSession(Collections.singletonList(surface), mSessionCallback, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to start camera session", e);
            mCallback.onMountError();
        }
    }

    /** Applies the settings to the preview request and repeats it. */
    private void updatePreview() {
        if (mCaptureSession == null || mPreviewRequestBuilder == null) {
            return;
        }
        CaptureRequest.Builder builder = mPreviewRequestBuilder;
        builder.set(CaptureRequest.CONTROL_AF_MODE, mAutoFocus
                ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_OFF);
        if (!mAutoFocus) {
            // With autofocus off, the lens is driven to mFocusDepth directly.
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, mFocusDepth);
        }
        switch (mFlash) {
            case CameraView.FLASH_ON:
                // On, auto and red-eye flash are run by auto-exposure with FLASH_MODE off. Only
                // torch sets FLASH_MODE itself, which needs AE on without flash control.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case CameraView.FLASH_TORCH:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            case CameraView.FLASH_AUTO:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case CameraView.FLASH_RED_EYE:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            default:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
        }
        builder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode());
        Rect active = activeArray();
        Float maxZoom = mCameraCharacteristics == null ? null
                : mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // mZoom 0 gives scale 1, the full array, and 1 gives the maximum digital zoom. For
        // example, maxZoom 4 and mZoom 0.5 give 2.5, so a 4000x3000 array starting at 0,0 is
        // cropped to 1600x1200 with left 1200 and top 900.
        float scale = 1f + mZoom * ((maxZoom == null ? 1f : maxZoom) - 1f);
        int cropWidth = (int) (active.width() / scale);
        int cropHeight = (int) (active.height() / scale);
        int left = active.left + (active.width() - cropWidth) / 2;
        int top = active.top + (active.height() - cropHeight) / 2;
        builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        try {
            // The same tap callback rides on the repeating request, so a tap region set on the
            // builder reports its lock from the ongoing frames.
            mCaptureSession.setRepeatingRequest(builder.build(), mTapFocusCallback, null);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Failed to update the preview.", e);
        }
    }

    private int whiteBalanceMode() {
        // Values 1, 2, 4 and 5 choose fixed modes. Any other value, including 0 and 3, means auto.
        switch (mWhiteBalance) {
            case 1:
                return CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            case 2:
                return CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
            case 4:
                return CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
            case 5:
                return CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
            default:
                return CaptureRequest.CONTROL_AWB_MODE_AUTO;
        }
    }
}
