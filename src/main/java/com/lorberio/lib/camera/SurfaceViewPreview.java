/*
 * Preview that draws into a SurfaceView inflated into the given parent. Its SurfaceHolder callback
 * copies each new surface size into width and height, which isReady checks for non-zero. It
 * reports the change through callback, and on destruction it zeroes the size without a destroyed
 * notice. callback must be set before the first surface change.
 */
package com.lorberio.lib.camera;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lorberio.lorberioCapture.R;

public class SurfaceViewPreview extends PreviewImpl {

    public final SurfaceView surfaceView;

    public SurfaceViewPreview(Context context, ViewGroup parent) {
        // With a non-null parent, inflate attaches the layout to it and returns the parent, so the
        // lookup searches the parent's whole tree.
        final View view = View.inflate(context, R.layout.surface_view, parent);
        surfaceView = view.findViewById(R.id.surface_view);
        final SurfaceHolder holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                SurfaceViewPreview.this.width = width;
                SurfaceViewPreview.this.height = height;
                // During a layout pass the new size is stored but no change is reported.
                if (!surfaceView.isInLayout()) {
                    callback.onSurfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                width = 0;
                height = 0;
            }

        });
    }

    @Override
    public Surface getSurface() {
        return surfaceView.getHolder().getSurface();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public boolean isReady() {
        return width != 0 && height != 0;
    }

    @Override
    public Class getOutputClass() {
        return SurfaceHolder.class;
    }
}
