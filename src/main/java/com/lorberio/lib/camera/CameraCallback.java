/*
 * Reports to the caller of a picture capture whether focus was locked.
 */
package com.lorberio.lib.camera;

/**
 * Handed to CameraView.takePicture; told whether focus was locked for the capture.
 */
public interface CameraCallback {
    void isLockFocusCalledOnCapture(boolean lockFocusCalled);
}
