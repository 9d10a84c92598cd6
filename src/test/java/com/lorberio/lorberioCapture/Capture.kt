/*
 * Builds the scene shared by capture tests. cameras registers devices for both camera2 and the
 * older Camera API, with matching camcorder profiles, and grants every permission the screens ask
 * for. capture walks the real flow: from the empty gallery's button to the capture screen, then
 * the shutter taps. It waits until the database rows stop processing and the gallery adapter lists
 * each row's path. rows reads those rows off the test thread through io.
 */
package com.lorberio.lorberioCapture

import android.Manifest
import android.app.Application
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.util.Size
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryAdapter
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * A back camera (id 0) and, with [front], a front camera (id 1), each with one 1920x1080 JPEG size and
 * a 720p profile; the permissions of the capture screen and the gallery are granted.
 */
fun cameras(app: Application, front: Boolean = false) {
    // Granted up front, so neither screen stops at a permission request.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // With front, take(2) keeps both entries; otherwise take(1) keeps only the back camera. Ids
    // are strings for camera2 and Ints for the older API.
    for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).take(if (front) 2 else 1)) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, Size(1920, 1080)).build())
        }
        shadowOf(manager).addCamera(id, characteristics)
        // The facing field takes the id itself. Id 0 gives 0 and id 1 gives 1, which are
        // CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
        ShadowCamera.addCameraInfo(id.toInt(), Camera.CameraInfo().apply { this.facing = id.toInt() })
        // Arguments in order: duration 0, quality, MPEG-4 output, H.264 at 4,000,000 bit/s and 10
        // fps, 1280x720, then AAC audio at 96,000 bit/s, 44,100 Hz and 1 channel.
        ShadowCamcorderProfile.addProfile(id.toInt(), CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
            0, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
            4_000_000, 10, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1))
    }
}

/** The mediaRecords rows; Room refuses the main (test) thread. */
fun rows(app: Application): List<ComplianceRecord> = io { AppDatabase.getInstance(app)!!.uploadDao().all }

/**
 * [photos] photos back to back, or a video, taken on the capture screen that the empty gallery's button
 * opens; returns that screen once every row is completed and the gallery lists them.
 */
fun capture(app: Application, video: Boolean = false, photos: Int = 1): CaptureActivity {
    // setup() takes the gallery through create, start and resume. Callers must start with no rows,
    // or the placeholder check never passes.
    val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
    waitFor("empty gallery") { gallery.findViewById<View>(R.id.emptyPlaceholder).visibility == View.VISIBLE }
    gallery.findViewById<Button>(R.id.captureButton).performClick()
    // The button click only records the start intent, so the screen is built from that intent.
    val screen = Robolectric.buildActivity(CaptureActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    waitFor("camera opened") { screen.binding.cameraView.isCameraOpened }
    if (video) {
        // The mode button switches to video. The first tap starts recording, the pause gives the
        // recording some length, and the second tap stops it.
        screen.binding.modeButton.performClick()
        screen.binding.captureButton.performClick()
        waitFor("recording") { screen.binding.cameraView.mImpl.isRecording }
        Thread.sleep(300)
        screen.binding.captureButton.performClick()
    } else repeat(photos) {
        // Each tap waits until the controls are enabled again, since a shutter tap disables them
        // until the previous photo is handled.
        waitFor("controls unlocked") { screen.binding.flashButton.isEnabled }
        screen.binding.captureButton.performClick()
    }
    val count = if (video) 1 else photos
    // A video always yields one row, whatever photos says. Completing rows is the slow step, so
    // this wait allows 90 s.
    waitFor("the rows completed", 90) { rows(app).let { rows -> rows.size == count && rows.none { it.processing } } }
    val list = gallery.findViewById<RecyclerView>(R.id.recyclerView)
    // Every row's path must match some adapter item's media path. A missing adapter counts as not
    // listed yet.
    waitFor("the gallery lists them") { rows(app).all { row -> (list.adapter as GalleryAdapter?)?.items?.any { it.media?.path == row.path } == true } }
    return screen
}
