/*
 * Converts the display's Surface rotation constant into degrees and calls
 * onDisplayOrientationChanged whenever that rotation changes. An OrientationEventListener wakes on
 * sensor changes, but a callback happens only when the display's reported rotation differs from
 * the last one seen, so small tilts cause none. enable starts tracking and reports the current
 * rotation at once; disable stops it. The last dispatched value stays readable afterwards.
 */
package com.lorberio.lib.camera;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Tracks the rotation of a display and reports it in degrees (0, 90, 180, 270) when it changes.
 */
public abstract class DisplayOrientationDetector {

    private final OrientationEventListener mOrientationEventListener;

    /**
     * A rotation missing from this table reads as 0, the SparseIntArray default for get.
     */
    static final SparseIntArray DISPLAY_ORIENTATIONS = new SparseIntArray();

    static {
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_0, 0);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_90, 90);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_180, 180);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_270, 270);
    }

    private Display mDisplay;

    private int mLastKnownDisplayOrientation = 0;

    public DisplayOrientationDetector(Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            // Starts at -1, which matches no rotation, so the first sensor event with a display
            // always dispatches. It is not reset by disable.
            private int mLastKnownRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || mDisplay == null) {
                    return;
                }
                final int rotation = mDisplay.getRotation();
                if (mLastKnownRotation != rotation) {
                    mLastKnownRotation = rotation;
                    dispatchOnDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(rotation));
                }
            }
        };
    }

    public void enable(Display display) {
        mDisplay = display;
        mOrientationEventListener.enable();
        if (display != null) {
            dispatchOnDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(display.getRotation()));
        }
    }

    public void disable() {
        mOrientationEventListener.disable();
        // Cleared so that sensor events arriving late are dropped by the null check in
        // onOrientationChanged.
        mDisplay = null;
    }

    public int getLastKnownDisplayOrientation() {
        return mLastKnownDisplayOrientation;
    }

    void dispatchOnDisplayOrientationChanged(int displayOrientation) {
        mLastKnownDisplayOrientation = displayOrientation;
        onDisplayOrientationChanged(displayOrientation);
    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);
}
