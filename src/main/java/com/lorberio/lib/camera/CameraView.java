package com.lorberio.lib.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.extension.FrameListener;
import app.media.AspectRatios;
import app.sdk.R;
import app.sdk.Lorberio;

import com.lorberio.lib.ProcessingStartCallback;
import com.lorberio.lib.SrlMetadataManager;
import com.lorberio.lib.json.popd.FocusPointData;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import preferences.PreferenceStore;

public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_AUTO = 3;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_RED_EYE = 4;
    public static final int FLASH_TORCH = 2;
    private static final String TAG = "CameraView";
    public CameraViewImpl mImpl;


    private final CallbackBridge mCallbacks;

    public boolean isPinchAndZoomEnabled() {
        return pinchAndZoomEnabled;
    }

    public void setPinchAndZoomEnabled(boolean pinchAndZoomEnabled) {
        this.pinchAndZoomEnabled = pinchAndZoomEnabled;
    }

    private boolean pinchAndZoomEnabled = false;

    private boolean mAdjustViewBounds;

    private final DisplayOrientationDetector mDisplayOrientationDetector;

    public SrlMetadataManager srlMetadataManager = new SrlMetadataManager(getContext().getApplicationContext());

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no camera is created, so mImpl stays null and only getView guards
        // against that.
        if (isInEditMode()) {
            mCallbacks = null;
            mDisplayOrientationDetector = null;
            return;
        }
        // Internal setup
        final PreviewImpl preview = createPreviewImpl(context.getApplicationContext(), false);
        mCallbacks = new CallbackBridge(this);
        // Below API 23 Camera2Base is used, and from 23 on Camera2Api23. start() may still replace
        // either with Camera1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mImpl = new Camera2Base(mCallbacks, preview, context.getApplicationContext());
        } else {
            mImpl = new Camera2Api23(mCallbacks, preview, context.getApplicationContext());
        }
        // Attributes
        mAdjustViewBounds = true;
        // Attributes are applied only after mImpl exists, because every setter delegates to it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraView,
                defStyleAttr, R.style.Widget_CameraView);
        setFacing(a.getString(R.styleable.CameraView_facing));
        final String aspectRatio = a.getString(R.styleable.CameraView_aspectRatio);
        if (aspectRatio != null) {
            setAspectRatio(AspectRatio.parse(aspectRatio));
        } else {
            setAspectRatio(AspectRatios.RATIO_16_9);
        }
        setAutoFocus(a.getString(R.styleable.CameraView_autoFocus));
        setFlash(a.getString(R.styleable.CameraView_flash));
        setWhiteBalance(a.getString(R.styleable.CameraView_whiteBalance));
        set2DSceneDetectionEnabled(a.getBoolean(R.styleable.CameraView_twoDSceneDetection, false));
        setTapToFocusEnabled(a.getBoolean(R.styleable.CameraView_tapToFocus, false));
        setPinchAndZoomEnabled(a.getBoolean(R.styleable.CameraView_pinchAndZoom, false));
        a.recycle();
        // Display orientation detector
        mDisplayOrientationDetector = new DisplayOrientationDetector(context) {
            @Override
            public void onDisplayOrientationChanged(int displayOrientation) {
                mImpl.setDisplayOrientation(displayOrientation);
            }
        };

        setOnTouchListener(new View.OnTouchListener() {
            private float distance = 0;
            private int activePointers = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The last finger lifting after a pinch is consumed here and resets the gesture,
                // so ending a pinch never falls through to tap-to-focus below.
                if (activePointers > 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    // end of a multi-touch gesture: reset the pinch state and consume the event
                    activePointers = 0;
                    distance = 0;
                    return true;
                }
                if (event.getPointerCount() > 1) {
                    // Multi-touch is always consumed, even with pinch-to-zoom off, so a two-finger
                    // touch never focuses.
                    activePointers = event.getPointerCount();
                    if (pinchAndZoomEnabled == false)
                        return true;
                    if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                        distance = getFingerSpacing(event);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        handleZoom(event);

                    }
                } else {
                    // A tap focuses only on release and only while not recording.
                    if (mImpl.isTapToFocusEnabled() && mImpl.isRecording() == false && event.getAction() == MotionEvent.ACTION_UP) {
                        mImpl.focusOnTouch(event.getX(), event.getY());
                        v.performClick();
                    }
                }
                return true;
            }

            /**
             * Determine the space between the first two fingers
             */
            private float getFingerSpacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            private void handleZoom(MotionEvent event) {
                float newDist = getFingerSpacing(event);
                float scale = (newDist - distance);
                float newScale = clamp(mImpl.getZoom() + scale * 0.002f);

                // A zero spacing means no baseline has been recorded yet, so the first move only
                // records one. Each pixel of spacing change moves the zoom by 0.002. Spreading the
                // fingers from 200 to 300 px adds 0.2, and clamp keeps the result within 0 to 1.
                if (distance != 0) {
                    mImpl.setZoom(newScale);
                }
                distance = newDist;
            }
        });
    }

    /**
     * Keeps the zoom within the range 0 to 1.
     */
    private float clamp(float num) {
        return Math.max(0, Math.min(num, 1.0f));
    }

    /**
     * forTakePicture selects the SurfaceView preview used by the Camera1 fallback. Otherwise a
     * TextureView preview hands each frame to the metadata manager as a bitmap.
     */
    private PreviewImpl createPreviewImpl(Context context, boolean forTakePicture) {
        PreviewImpl preview;
        if (forTakePicture) {
            preview = new SurfaceViewPreview(context, this);
        } else {
            PreviewFrameCallback previewFrameCallback = new PreviewFrameCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Bitmap bitmap, int width, int height) {
                    srlMetadataManager.processPreviewFrame(null, bitmap, null, null);
                }
            };
            preview = new TextureViewPreview(context, this, previewFrameCallback);
        }
        return preview;
    }

    private Map<Boolean, String> getAutoFocusConstantKeys() {
        return new HashMap<Boolean, String>() {
            {
                put(true, "on");
                put(false, "off");
            }
        };
    }

    private Map<String, Object> getAutoFocusConstants() {
        return Collections.unmodifiableMap(new HashMap<String, Object>() {
            {
                put("on", true);
                put("off", false);
            }
        });
    }

    private Map<Object, String> getConstantFacingKeys() {
        return new HashMap<Object, String>() {
            {
                put(CameraView.FACING_FRONT, "front");
                put(CameraView.FACING_BACK, "back");
            }
        };
    }

    /**
     * The value-to-name maps must stay in step with the name-to-value maps, or a value read back
     * in onSaveInstanceState will not restore to the same setting.
     */
    private Map<Object, String> getConstantFlashKeys() {
        return new HashMap<Object, String>() {
            {
                put(CameraView.FLASH_OFF, "off");
                put(CameraView.FLASH_ON, "on");
                put(CameraView.FLASH_AUTO, "auto");
                put(CameraView.FLASH_TORCH, "torch");
            }
        };
    }

    private Map<Object, String> getConstantWhiteBalanceKeys() {
        return new HashMap<Object, String>() {
            {
                put(0, "auto");
                put(1, "cloudy");
                put(2, "sunny");
                put(4, "fluorescent");
                put(5, "incandescent");
            }
        };
    }

    private Map<String, Object> getFlashModeConstants() {
        return Collections.unmodifiableMap(new HashMap<String, Object>() {
            {
                put("off", CameraView.FLASH_OFF);
                put("on", CameraView.FLASH_ON);
                put("auto", CameraView.FLASH_AUTO);
                put("torch", CameraView.FLASH_TORCH);
            }
        });
    }

    private Map<String, Object> getFacingConstants() {
        return Collections.unmodifiableMap(new HashMap<String, Object>() {
            {
                put("front", CameraView.FACING_FRONT);
                put("back", CameraView.FACING_BACK);
            }
        });
    }

    private Map<String, Object> getWhiteBalanceConstants() {
        return new HashMap<String, Object>() {
            {
                put("auto", 0);
                put("cloudy", 1);
                put("sunny", 2);
                put("fluorescent", 4);
                put("incandescent", 5);
            }
        };
    }

    private CameraCallback cameraCallback = null;
    private void applyFlashMode(String flash) {
        mImpl.setFlash((Integer) getFlashModeConstants().get(flash.trim()));
    }

    private void registerImageProgressUpdateBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorberio.srllib.imageSaveFailure");
        intentFilter.addAction("com.lorberio.srllib.imageSuccessfullySaved");
        context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterImageProgressUpdateBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        context.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Orientation is tracked only while the view is attached; onDetachedFromWindow
            // disables the detector again.
            mDisplayOrientationDetector.enable(ViewCompat.getDisplay(this));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (!isInEditMode()) {
            mDisplayOrientationDetector.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Handle android:adjustViewBounds
        if (mAdjustViewBounds) {
            // The ratio is only reliable once the camera is open. Until then the view measures
            // normally, and CallbackBridge.onCameraOpened requests one more layout.
            if (!isCameraOpened()) {
                mCallbacks.reserveRequestLayoutOnOpen();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // With an exact width and a free height, the height is derived from the width, and an
            // AT_MOST limit still caps it. The next branch mirrors this, deriving the width from
            // an exact height by the inverse ratio. When both specs or neither are exact, they pass through unchanged.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                final AspectRatio ratio = getAspectRatio();
                int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio.toFloat());
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                final AspectRatio ratio = getAspectRatio();
                int width = (int) (MeasureSpec.getSize(heightMeasureSpec) / ratio.toFloat());
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Measure the preview view
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        AspectRatio ratio = getAspectRatio().inverse();
        // Sizes the preview to cover the whole view at the ratio from getAspectRatio().inverse(),
        // using integer arithmetic. If the view is too short for its width, the preview takes the
        // full width and a taller height; otherwise it takes the full height and a wider width.
        // For example, with an inverse ratio of x=9, y=16 and a 1080x1500 view, 1080*16/9 = 1920,
        // which is more than 1500, so the preview is measured 1080x1920 and extends past the
        // view's bottom edge.
        if (height < width * ratio.getY() / ratio.getX()) {
            mImpl.getView().measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(width * ratio.getY() / ratio.getX(),
                            MeasureSpec.EXACTLY));
        } else {
            mImpl.getView().measure(
                    MeasureSpec.makeMeasureSpec(height * ratio.getX() / ratio.getY(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state of another type goes straight to the superclass. Settings are reapplied through
        // the public setters, so the same fallbacks apply; for example, a null flash name means
        // off.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setFacing(ss.facing);
        setAspectRatio(ss.ratio);
        setAutoFocus(ss.autoFocus);
        setFlash(ss.flash);
        setFocusDepth(ss.focusDepth);
        setZoom(ss.zoom);
        setWhiteBalance(ss.whiteBalance);
        setScanning(ss.scanning);
        setTapToFocusEnabled(ss.tapToFocusEnabled);
        set2DSceneDetectionEnabled(ss.twoDSceneDetection);
        setPinchAndZoomEnabled(ss.pinchAndZoomEnabled);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.facing = getFacing();
        state.ratio = getAspectRatio();
        state.autoFocus = getAutoFocus();
        state.flash = getFlash();
        state.focusDepth = getFocusDepth();
        state.zoom = getZoom();
        state.whiteBalance = getWhiteBalance();
        state.scanning = getScanning();
        state.tapToFocusEnabled = isTapToFocusEnabled();
        state.twoDSceneDetection = is2DSceneDetectionEnabled();
        state.pinchAndZoomEnabled = isPinchAndZoomEnabled();
        return state;
    }

    /**
     * Opens a camera device and starts showing the camera preview.
     */
    public void start() {
        // When the current implementation's start returns false, Camera1 replaces it. Camera1 uses
        // a SurfaceView preview whose frames arrive as raw bytes with dimensions rather than as a
        // bitmap. Settings are saved from the old implementation first and restored onto Camera1,
        // so facing, flash, zoom and the rest carry over. The result of the second start is not
        // checked.
        if (!mImpl.start()) {
            //store the state and restore this state after fall back to Camera1
            Parcelable state = onSaveInstanceState();
            PreviewFrameCallback previewFrameCallback = new PreviewFrameCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Bitmap bitmap, int width, int height) {
                    srlMetadataManager.processPreviewFrame(data, null, width, height);
                }
            };
            mImpl = new Camera1(mCallbacks, createPreviewImpl(getContext(), true), previewFrameCallback);
            onRestoreInstanceState(state);
            mImpl.start();

        }
        // The receiver is registered on every start and unregistered on every stop.
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each stop must follow a start. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        registerImageProgressUpdateBroadcastReceiver(getContext(), mCallbacks.broadcastReceiver);
        srlMetadataManager.startSensorPolling();
    }

    public void stop() {
        mImpl.stop();
        srlMetadataManager.stopSensorPolling();
        unregisterImageProgressUpdateBroadcastReceiver(getContext(), mCallbacks.broadcastReceiver);
    }

    public boolean isCameraOpened() {
        return mImpl.isCameraOpened();
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (mAdjustViewBounds != adjustViewBounds) {
            mAdjustViewBounds = adjustViewBounds;
            requestLayout();
        }
    }

    public boolean getAdjustViewBounds() {
        return mAdjustViewBounds;
    }

    public void setFacing(@Facing String type) {
        mImpl.setFacing((Integer) getFacingConstants().get(type));
    }

    public String getFacing() {
        return getConstantFacingKeys().get(mImpl.getFacing());
    }

    /**
     * Returns null for an implementation value that has no name here, such as FLASH_RED_EYE. A
     * saved null is restored as FLASH_OFF through setFlash.
     */
    public String getFlash() {
        return getConstantFlashKeys().get(mImpl.getFlash());
    }

    /**
     * A name must match a key of getFlashModeConstants exactly. A null or unknown name switches
     * the flash off.
     */
    public void setFlash(String flash) {
        if (getFlashModeConstants().get(flash) != null) {
            // Leaving torch mode turns the torch off first and applies the requested mode 50 ms
            // later. The Handler binds to the calling thread's Looper, so this path must run on a
            // thread that has one.
            if (mImpl.getFlash() == CameraView.FLASH_TORCH) {
                mImpl.setFlash(CameraView.FLASH_OFF);
                Handler handler = new Handler();
                // switch the torch off first, then apply the requested mode after a short delay
                handler.postDelayed(() -> applyFlashMode(flash), 50);
            } else {
                mImpl.setFlash((Integer) getFlashModeConstants().get(flash.trim()));
            }
        } else {
            mImpl.setFlash(CameraView.FLASH_OFF);
        }
    }

    /**
     * A null or unknown mode leaves autofocus on.
     */
    public void setAutoFocus(String mode) {
        if (getAutoFocusConstants().get(mode) != null) {
            mImpl.setAutoFocus((boolean) getAutoFocusConstants().get(mode));
        } else {
            mImpl.setAutoFocus(true);
        }
    }

    /**
     * A null or unknown name falls back to 0, the value mapped to "auto".
     */
    public void setWhiteBalance(String whiteBalance) {
        if (getWhiteBalanceConstants().get(whiteBalance) != null) {
            mImpl.setWhiteBalance((Integer) getWhiteBalanceConstants().get(whiteBalance));
        } else {
            mImpl.setWhiteBalance(0);
        }
    }

    public String getAutoFocus() {
        return getAutoFocusConstantKeys().get(mImpl.getAutoFocus());
    }

    public String getWhiteBalance() {
        return getConstantWhiteBalanceKeys().get(mImpl.getWhiteBalance());
    }

    public void set2DSceneDetectionEnabled(boolean enabled) {
        mImpl.setFlatSurfaceDetectionEnabled(enabled);
    }

    public void setZoom(float zoom) {
        mImpl.setZoom(zoom);
    }

    public float getZoom() {
        return mImpl.getZoom();
    }

    public void setFocusDepth(float focusDepth) {
        mImpl.setFocusDepth(focusDepth);
    }

    public float getFocusDepth() {
        return mImpl.getFocusDepth();
    }

    public void setTapToFocusEnabled(boolean enabled) {
        mImpl.setTapToFocusEnabled(enabled);
    }

    public boolean isTapToFocusEnabled() {
        return mImpl.isTapToFocusEnabled();
    }

    public void releaseTappedFocus() {
        mImpl.releaseTappedFocus();
    }

    public boolean is2DSceneDetectionEnabled() {
        return mImpl.isFlatSurfaceDetectionEnabled();
    }

    public void setScanning(boolean scanning) {
        mImpl.setScanning(scanning);
    }

    public boolean getScanning() {
        return mImpl.getScanning();
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public AspectRatio getAspectRatio() {
        return mImpl.getAspectRatio();
    }

    public void setAspectRatio(AspectRatio ratio) {
        if (mImpl.setAspectRatio(ratio)) {
            requestLayout();
        }
    }

    public Set<AspectRatio> getSupportedAspectRatios() {
        return mImpl.getSupportedAspectRatios();
    }

    /**
     * Null in edit mode, where no implementation is created.
     */
    public View getView() {
        return (mImpl != null) ? mImpl.getView() : null;
    }

    /**
     * The destination folder travels through PreferenceStore because onPictureTaken reads it on a
     * worker thread. A later call overwrites both the folder and cameraCallback for any picture
     * still pending.
     */
    public void takePicture(File imageDestination, CameraCallback callback) {
        String imageDestinationFolderPath = imageDestination.getAbsolutePath();
        PreferenceStore.getInstance(getContext()).setDestinationFolderPath("lorberio_image_destination_folder", imageDestinationFolderPath);
        cameraCallback = callback;
        mImpl.takePicture();
    }

    /**
     * Records to a new file under the cache directory. videoDestination is only stored in
     * PreferenceStore, and CallbackBridge.onVideoRecorded reads it back when it hands the cache
     * file to the metadata manager. Only profiles accepted by hasProfile are used. Any failure,
     * including checked ones, is rethrown unchanged through sneakyThrow, so callers may see
     * exceptions the signature does not declare.
     */
    public boolean record(File videoDestination, boolean withAudio, CamcorderProfile profile) {
        try {
            srlMetadataManager.getSensorEventManager().setRecording(true);
            if (!hasProfile(profile)) {
                throw new ProfileNotAvailableException();
            }
            String videoDestinationFolderPath = videoDestination.getAbsolutePath();
            Context context = getContext();
            PreferenceStore.getInstance(context).setDestinationFolderPath("lorberio_video_destination_folder", videoDestinationFolderPath);
            srlMetadataManager.startVideoCapture();
            File internalDirectory = this.getContext().getCacheDir();
            String extension;
            // MPEG_4 output gets ".mp4"; every other output format gets ".3gp".
            if (profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
                extension = ".mp4";
            } else {
                extension = ".3gp";
            }
            // the recording goes to a uniquely named file in the cache's "Camera" folder
            File cameraDirectory = new File(internalDirectory.toString() + File.separator + "Camera");
            // mkdirs returns false for a directory that already exists, so it is tried only when
            // the folder is missing.
            if (!cameraDirectory.isDirectory() && !cameraDirectory.mkdirs()) {
                throw new IOException("Couldn't create directory '" + cameraDirectory + "'");
            }
            String videoFileLocation = cameraDirectory.toString() + File.separator + UUID.randomUUID().toString() + extension;
            return mImpl.record(videoFileLocation, 120000, -1, withAudio, profile);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure makes the cast unchecked, so the original throwable leaves
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Accepts only the listed qualities, so QUALITY_HIGH, QUALITY_1080P and the others are
     * rejected even where the device supports them. A listed quality is then checked against the
     * device for the camera given by mImpl.getID().
     */
    public boolean hasProfile(CamcorderProfile camcorderProfile) {
        List<Integer> supportedQualities = Arrays.asList(CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW);
        if (!(supportedQualities.contains(camcorderProfile.quality))) {
            return false;
        }
        return CamcorderProfile.hasProfile(mImpl.getID(), camcorderProfile.quality);
    }

    public void stopRecording() {
        mImpl.stopRecording();
    }

    public static class SavedState extends BaseSavedState {

        public String facing;
        public AspectRatio ratio;
        public String autoFocus;
        public String flash;
        public float focusDepth;
        public float zoom;
        public String whiteBalance;
        public boolean scanning;
        public boolean tapToFocusEnabled;
        public boolean twoDSceneDetection;
        public boolean pinchAndZoomEnabled;

        @SuppressWarnings("WrongConstant")
        public SavedState(Parcel source, ClassLoader loader) {
            // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
            // reordering a field must change both methods.
            super(source);
            facing = source.readString();
            ratio = source.readParcelable(loader);
            autoFocus = source.readString();
            flash = source.readString();
            focusDepth = source.readFloat();
            zoom = source.readFloat();
            whiteBalance = source.readString();
            scanning = source.readByte() != 0;
            tapToFocusEnabled = source.readByte() != 0;
            twoDSceneDetection = source.readByte() != 0;
            pinchAndZoomEnabled = source.readByte() != 0;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(facing);
            out.writeParcelable(ratio, 0);
            out.writeString(autoFocus);
            out.writeString(flash);
            out.writeFloat(focusDepth);
            out.writeFloat(zoom);
            out.writeString(whiteBalance);
            out.writeByte((byte) (scanning ? 1 : 0));
            out.writeByte((byte) (tapToFocusEnabled ? 1 : 0));
            out.writeByte((byte) (twoDSceneDetection ? 1 : 0));
            out.writeByte((byte) (pinchAndZoomEnabled ? 1 : 0));
        }

        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR
                = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flash {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface Facing {}

    /**
     * Callback for monitoring events about {@link CameraView}.
     */
    public abstract static class Callback {

        /**
         * Called when camera is opened.
         *
         * @param cameraView The associated {@link CameraView}.
         */
        public void onCameraOpened(CameraView cameraView) {
        }

        /**
         * Called when camera is closed.
         *
         * @param cameraView The associated {@link CameraView}.
         */
        public void onCameraClosed(CameraView cameraView) {
        }

        /**
         * Called when a picture is taken.
         *
         * @param cameraView The associated {@link CameraView}.
         */
        public void onPictureCaptured(CameraView cameraView) {
        }

        public void onPictureProcessed(CameraView cameraView, String imagePath) {

        }

        public void onVideoRecorded(CameraView cameraView) {

        }

        public void on2DSceneDetectionStarted() {

        }

        public void on2DSceneDetectionFailed() {

        }

        public void focusingOnRegion(int x, int y) {

        }

        public void focusedOnRegion(int x, int y) {

        }

        public void zoomUpdated(float zoom) {

        }

        public void onAspectRatioFallback(int actualRatioWidth, int actualRatioHeight) {

        }

        public void onMountError(CameraView cameraView) {

        }

        public void onFramePreview(CameraView cameraView, byte[] data, int width, int height, int orientation) {
        }
    }

    public interface PreviewFrameCallback {
        void onPreviewFrame(byte[] data, Bitmap cameraBitmap, int width, int height);
    }

    public static class CallbackBridge implements CameraViewImpl.Callback {

        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private boolean mRequestLayoutOnOpen;
        /**
         * Held weakly so the bridge does not keep the view alive on its own. get() returns null
         * once the view has been collected.
         */
        private WeakReference<CameraView> cameraView;

        /**
         * lastFilePath suppresses repeated success broadcasts for the same path. It starts as "",
         * so the first path is reported. Once a failure has reached the callbacks, lastFilePath
         * becomes null and later failures are dropped until a success arrives.
         */
        public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            private String lastFilePath = "";

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("com.lorberio.srllib.imageSaveFailure")) {
                        if (lastFilePath != null) {
                            for (Callback callback : mCallbacks) {
                                callback.onPictureProcessed(cameraView.get(), null);
                                lastFilePath = null;
                            }
                        }
                    }
                    if (intent.getAction().equals("com.lorberio.srllib.imageSuccessfullySaved")) {
                        String imagePath = intent.getStringExtra("IMAGE_ABSOLUTE_PATH");
                        if (!imagePath.equals(lastFilePath)) {
                            for (Callback callback : mCallbacks) {
                                lastFilePath = imagePath;
                                callback.onPictureProcessed(cameraView.get(), imagePath);
                            }
                        }
                    }
                }
            }
        };


        public CallbackBridge(CameraView cameraView) {
            this.cameraView = new WeakReference<>(cameraView);
        }

        public void add(Callback callback) {
            mCallbacks.add(callback);
        }

        public void remove(Callback callback) {
            mCallbacks.remove(callback);
        }

        public void reserveRequestLayoutOnOpen() {
            mRequestLayoutOnOpen = true;
        }

        @Override
        public void onCameraOpened() {
            // The flag is set by onMeasure while the camera was closed. It is cleared before the
            // layout request, so each reservation triggers one request.
            if (mRequestLayoutOnOpen) {
                mRequestLayoutOnOpen = false;
                cameraView.get().requestLayout();
            }
            for (Callback callback : mCallbacks) {
                callback.onCameraOpened(cameraView.get());
            }
        }

        @Override
        public void onCameraClosed() {
            for (Callback callback : mCallbacks) {
                callback.onCameraClosed(cameraView.get());
            }
        }

        @Override
        public void onPictureTaken(final byte[] data, final FocusPointData focusPointData) {
            sendEventOnFSDFailure(focusPointData);
            // Saving and metadata processing run on a new thread, away from the thread that
            // delivered the picture. onPictureCaptured is reported only from the success callback
            // of processLorberioCapturedImage. The image extensions below receive the raw bytes
            // right away, without waiting for processing.
            new Thread(() -> {
                CameraCallback cameraCallback = cameraView.get().cameraCallback;
                if (cameraCallback != null) {
                    cameraCallback.isLockFocusCalledOnCapture(false);
                }
                String imageDestinationFolderPath = PreferenceStore.getInstance(cameraView.get().getContext()).getDestinationFolderPath("lorberio_image_destination_folder");
                File imageDestination = new File(imageDestinationFolderPath);
                cameraView.get().srlMetadataManager
                        .processLorberioCapturedImage(data, imageDestination, cameraView.get().getFacing(), focusPointData,
                                new ProcessingStartCallback() {
                                    @Override
                                    public void error(Throwable throwable) {
                                        // report error.
                                        Log.e(TAG, "processVideo error: ", throwable);
                                    }

                                    @Override
                                    public void success() {
                                        for (Callback callback : mCallbacks) {
                                            callback.onPictureCaptured(cameraView.get());
                                        }
                                    }
                                });
            }).start();
            // When Lorberio.instance is null, no extension is notified.
            Lorberio sdk = Lorberio.getInstance();
            if (sdk != null) {
                List<FrameListener> imageExtensions = sdk.getImageExtensions();
                for (FrameListener imageExtension : imageExtensions) {
                    imageExtension.onData(data);
                }
            }
        }

        @Override
        public void onVideoRecorded(String path, FocusPointData focusPointData) {
            sendEventOnFSDFailure(focusPointData);
            String videoDestinationFolderPath = PreferenceStore.getInstance(cameraView.get().getContext()).getDestinationFolderPath("lorberio_video_destination_folder");
            File videoDestinationFolder = new File(videoDestinationFolderPath);
            cameraView.get().srlMetadataManager
                    .processLorberioCapturedVideo(new File(path), videoDestinationFolder,
                            cameraView.get().getFacing(), focusPointData,
                            new ProcessingStartCallback() {
                                @Override
                                public void error(Throwable throwable) {
                                    // report error.
                                    Log.e(TAG, "processVideo error: ", throwable);
                                }

                                @Override
                                public void success() {
                                    for (Callback callback : mCallbacks) {
                                        callback.onVideoRecorded(cameraView.get());
                                    }
                                }
                            });
        }

        @Override
        public void onFlatSurfaceDetectionStarted() {
            for (Callback callback : mCallbacks) {
                callback.on2DSceneDetectionStarted();
            }
        }

        /**
         * focusPointData must not be null. The failure is reported before the capture is
         * processed.
         */
        private void sendEventOnFSDFailure(FocusPointData focusPointData) {
            if (!focusPointData.getTestSuccess()) {
                for (Callback callback : mCallbacks) {
                    callback.on2DSceneDetectionFailed();
                }
            }
        }

        @Override
        public void focusingOnPoint(int x, int y) {
            for (Callback callback : mCallbacks) {
                callback.focusingOnRegion(x, y);
            }
        }

        @Override
        public void focusedOnPoint(int x, int y) {
            for (Callback callback : mCallbacks) {
                callback.focusedOnRegion(x, y);
            }
        }

        @Override
        public void zoomUpdated(float zoom) {
            for (Callback callback : mCallbacks) {
                callback.zoomUpdated(zoom);
            }
        }

        @Override
        public void onAspectRatioFallback(int actualRatioWidth, int actualRatioHeight) {
            for (Callback callback : mCallbacks) {
                callback.onAspectRatioFallback(actualRatioWidth, actualRatioHeight);
            }
        }

        @Override
        public void onMountError() {
            for (Callback callback : mCallbacks) {
                callback.onMountError(cameraView.get());
            }
        }

        @Override
        public void onFramePreview(byte[] data, int width, int height, int orientation) {
            for (Callback callback : mCallbacks) {
                callback.onFramePreview(cameraView.get(), data, width, height, orientation);
            }
        }
    }
}
