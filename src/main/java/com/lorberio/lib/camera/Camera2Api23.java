/*
 * Collects camera sizes on API 23 and later from the JPEG high-resolution output sizes, wrapping
 * each as a CameraSize; if the map is still empty afterwards, Camera2Base's own collection fills
 * it.
 */
package com.lorberio.lib.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;


@TargetApi(23)
public class Camera2Api23 extends Camera2Base {

    public Camera2Api23(CameraViewImpl.Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview, context);
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public void collectSizes(SizeMap map, StreamConfigurationMap streamConfigurationMap) {
        // The returned array may be null, so it is only iterated after this check.
        if (streamConfigurationMap.getHighResolutionOutputSizes(ImageFormat.JPEG) != null) {
            for (Size size : streamConfigurationMap.getHighResolutionOutputSizes(ImageFormat.JPEG)) {
                map.add(new CameraSize(size.getWidth(), size.getHeight()));
            }
        }
        // Fall back to the regular output sizes when no high resolution ones exist
        if (map.isEmpty()) {
            super.collectSizes(map, streamConfigurationMap);
        }
    }


}
