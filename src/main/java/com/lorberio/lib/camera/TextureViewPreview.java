/*
 * Preview that draws into a TextureView inflated into the given parent. When the texture appears
 * or resizes, its surface texture listener stores the size in width and height, resets the view
 * transform and notifies callback. On destruction it zeroes the size and notifies, and it passes
 * each updated frame as a bitmap to the frame callback. Readiness depends only on a surface
 * texture existing, not on the stored size.
 */
package com.lorberio.lib.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lorberio.lorberioCapture.R;

@TargetApi(14)
public class TextureViewPreview extends PreviewImpl {

    public final TextureView textureView;

    public TextureViewPreview(final Context context, ViewGroup parent, final CameraView.PreviewFrameCallback previewFrameCallback) {
        final View view = View.inflate(context, R.layout.texture_view, parent);
        textureView = view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                TextureViewPreview.this.width = width;
                TextureViewPreview.this.height = height;
                // Reset the view's transform
                Matrix matrix = new Matrix();
                // An identity matrix drops any scale or rotation set on the view earlier.
                textureView.setTransform(matrix);
                callback.onSurfaceChanged();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                TextureViewPreview.this.width = width;
                TextureViewPreview.this.height = height;
                // Reset the view's transform
                Matrix matrix = new Matrix();
                textureView.setTransform(matrix);
                callback.onSurfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                width = 0;
                height = 0;
                callback.onSurfaceDestroyed();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // getBitmap copies the current view content into a new Bitmap, and this runs once
                // per updated frame.
                previewFrameCallback.onPreviewFrame(null, textureView.getBitmap(), 0, 0);
            }
        });
    }

    @Override
    public Surface getSurface() {
        // Each call wraps the current texture in a new Surface object.
        return new Surface(textureView.getSurfaceTexture());
    }

    @Override
    public Object getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public boolean isReady() {
        return textureView.getSurfaceTexture() != null;
    }

    @Override
    public Class getOutputClass() {
        return SurfaceTexture.class;
    }

    /**
     * Needs an existing texture, because getSurfaceTexture is null before it becomes available;
     * setDefaultBufferSize requires API level 15.
     */
    @Override
    @TargetApi(15)
    public void setBufferSize(int width, int height) {
        textureView.getSurfaceTexture().setDefaultBufferSize(width, height);
    }

}
