/*
 * Abstract preview target for camera output: subclasses supply the Surface and view, keep width
 * and height current and report surface changes through callback.
 */
package com.lorberio.lib.camera;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

public abstract class PreviewImpl {

    public interface Callback {

        void onSurfaceChanged();

        void onSurfaceDestroyed();

    }

    public Callback callback;

    public int width;

    public int height;

    public abstract Surface getSurface();

    public Object getSurfaceTexture() {
        return null;
    }

    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    public abstract View getView();

    public abstract Class getOutputClass();

    public abstract boolean isReady();

    /**
     * Does nothing unless a subclass overrides it, as TextureViewPreview does.
     */
    public void setBufferSize(int width, int height) {}

}
