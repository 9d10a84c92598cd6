package com.lorberio.lib.camera;

/**
 * Thrown by CameraView.record for a CamcorderProfile the view does not record with.
 */
public class ProfileNotAvailableException extends RuntimeException {
}
