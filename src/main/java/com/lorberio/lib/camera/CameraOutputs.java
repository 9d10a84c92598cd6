/*
 * Defines the two operations that reach the camera hardware: turning a StillRequest into JPEG
 * bytes, and writing a recording to a path between startRecording and stopRecording. An
 * implementation is built by the Factory held in Setting.factory from a Context and a camera id
 * string. stopRecording finishes the file begun by the preceding startRecording, so the two calls
 * come in pairs.
 */
package com.lorberio.lib.camera;

import android.media.CamcorderProfile;

import java.io.IOException;

/**
 * The seam between Camera2Base and the camera hardware's outputs: the still image's bytes and the
 * recorded file. Everything else (sizes, orientation, flash, focus, callbacks) is Camera2Base's own.
 * Which implementation is used is the setting {@link Setting#factory}: the camera device is not rebuilt
 * here, so it is the stand-in of stubs/.
 */
public interface CameraOutputs {

    /** What a still capture asks for. */
    final class StillRequest {
        public final int width;
        public final int height;
        /** Clockwise rotation of the JPEG (EXIF orientation) in degrees. */
        public final int jpegOrientation;
        /**
         * Facing and flash are carried as plain ints exactly as given; nothing here checks their
         * range.
         */
        public final int facing;
        public final int flash;

        public StillRequest(int width, int height, int jpegOrientation, int facing, int flash) {
            this.width = width;
            this.height = height;
            this.jpegOrientation = jpegOrientation;
            this.facing = facing;
            this.flash = flash;
        }
    }

    interface Factory {
        CameraOutputs create(android.content.Context context, String cameraId);
    }

    /** The setting: which outputs the camera uses. */
    final class Setting {
        /**
         * Volatile, so a factory assigned on one thread is seen by the next read on any thread;
         * being a constructor reference, the default builds a new instance on each create call.
         */
        public static volatile Factory factory = com.lorberio.lib.camera.standin.CameraOutputsStandIn::new;

        /**
         * Private, because Setting only holds the static field and is never instantiated.
         */
        private Setting() {
        }
    }

    /** A JPEG of the request's size and orientation. */
    byte[] captureStill(StillRequest request) throws IOException;

    /**
     * maxDurationMs is in milliseconds, and the profile sets the recording's encoding parameters.
     */
    void startRecording(String path, CamcorderProfile profile, boolean withAudio, int maxDurationMs) throws IOException;

    /** Ends the recording; the file at the started path is complete afterwards. */
    void stopRecording();
}
