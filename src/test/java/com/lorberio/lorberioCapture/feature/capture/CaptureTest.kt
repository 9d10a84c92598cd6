package com.lorberio.lorberioCapture.feature.capture

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.view.MotionEvent
import android.os.Looper
import android.util.Size
import android.view.View
import androidx.work.WorkManager
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import preferences.Preferences
import java.time.Duration
import kotlin.concurrent.thread
import com.lorberio.lorberioCapture.idleUntil

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp

    /** A back (id 0) and a front (id 1) camera with one 1920x1080 JPEG size and a 720p profile. */
    @Before
    fun camera() {
        AppDatabase.instance = null
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            val shadow = shadowOf(characteristics)
            shadow.set(CameraCharacteristics.LENS_FACING, facing)
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, Size(1920, 1080)).build())
            shadowOf(manager).addCamera(id, characteristics)
            ShadowCamera.addCameraInfo(id.toInt(), Camera.CameraInfo().apply { this.facing = id.toInt() })
            ShadowCamcorderProfile.addProfile(id.toInt(), CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                4_000_000, 10, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1))
        }
    }

    /** (type, processing) of the mediaRecords rows; Room refuses the main (test) thread. */
    private fun rows(): List<Pair<Int, Boolean>> { var r = emptyList<Pair<Int, Boolean>>(); thread { r = AppDatabase.getInstance(app)!!.uploadDao().all.map { it.type to it.processing } }.join(); return r }

    /** The capture screen as the gallery's camera button starts it, with the camera open. */
    private fun launch(intent: Intent = Intent(app, CaptureActivity::class.java)): CaptureActivity {
        val activity = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
        idleUntil("camera opened") { activity.binding.cameraView.isCameraOpened }
        return activity
    }

    @Test
    fun photoFromTheShutterEndsInTheHashPipelineAndARow() {
        val activity = launch()
        val hashWork = { WorkManager.getInstance(app).getWorkInfosByTag("SRLImageHashWorker").get().size }
        val before = hashWork()
        activity.binding.captureButton.performClick()
        assertFalse("controls locked", activity.binding.flashButton.isEnabled)
        idleUntil("photo row") { rows().contains(1 to true) }
        idleUntil("controls unlocked") { activity.binding.flashButton.isEnabled }
        assertEquals(before + 1, hashWork())
    }

    @Test
    fun videoRecordsUntilTheSecondTapAndEndsInARow() {
        val activity = launch()
        activity.binding.modeButton.performClick()
        assertEquals("video", activity.captureMode)
        activity.binding.captureButton.performClick()
        assertTrue(activity.recording)
        assertFalse(activity.binding.facingButton.isEnabled)
        idleUntil("recording for a while") { activity.binding.cameraView.mImpl.isRecording }
        Thread.sleep(300)
        activity.binding.captureButton.performClick()
        assertFalse(activity.recording)
        assertTrue(activity.binding.facingButton.isEnabled)
        idleUntil("video row") { rows().contains(3 to true) }
    }

    @Test
    fun flashFacingModePictureOfPictureAndClose() {
        val activity = launch(Intent(app, CaptureActivity::class.java).setData(Uri.parse("content://media/external/images/media/7")))
        val view = activity.binding.cameraView
        activity.binding.flashButton.performClick()
        assertEquals("on", view.flash)
        activity.binding.flashButton.performClick()
        assertEquals("off", view.flash)
        activity.binding.flashButton.performClick()
        assertEquals("auto", view.flash)
        activity.binding.facingButton.performClick()
        assertEquals("front", view.facing)
        idleUntil("front camera opened") { view.isCameraOpened && view.mImpl.getID() == 1 }
        activity.binding.modeButton.performClick()
        assertEquals(View.VISIBLE, activity.binding.recordingTimer.visibility)
        activity.binding.modeButton.performClick()
        assertEquals("photo", activity.captureMode)
        activity.binding.pictureOfPictureToggle.performClick()
        assertTrue(Preferences.getBoolean(app, "picture_of_picture"))
        assertTrue(view.is2DSceneDetectionEnabled)
        activity.binding.closeButton.performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tapFocusesLongPressShowsTheTutorialAndVideoAsksForTheMicrophone() {
        val activity = launch()
        activity.binding.cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120f, 340f, 0))
        assertEquals(Point(120, 340), activity.binding.focusPointLayout.focusPoint)
        activity.binding.captureButton.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("tutorial"))
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        activity.binding.modeButton.performClick()
        assertEquals(3, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals("photo", activity.captureMode)
        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("video", activity.captureMode)
    }

    @Test
    fun pinchZoomsAndAPictureOfPictureScanThatCannotRunUnlocksTheScreen() {
        val activity = launch()
        val view = activity.binding.cameraView
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        fun pinch(action: Int, spread: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props,
            arrayOf(MotionEvent.PointerCoords().apply { x = 100f; y = 300f }, MotionEvent.PointerCoords().apply { x = 100f + spread; y = 300f }),
            0, 0, 1f, 1f, 0, 0, 0, 0))
        pinch(MotionEvent.ACTION_POINTER_DOWN, 200f)
        pinch(MotionEvent.ACTION_MOVE, 300f)
        assertEquals(0.2f, view.zoom, 0.001f)
        // The stand-in camera has no autofocus regions: the five-point scan fails and the screen is reset.
        activity.binding.pictureOfPictureToggle.performClick()
        activity.binding.captureButton.performClick()
        idleUntil("detection reset and controls unlocked") { !activity.sceneDetectionActive && activity.binding.flashButton.isEnabled }
        assertEquals(View.INVISIBLE, activity.binding.sceneDetectionOverlay.visibility)
    }

    @Test
    fun aRecordingStopsItselfAfter120Seconds() {
        val activity = launch()
        activity.binding.modeButton.performClick()
        activity.binding.captureButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        idleUntil("video row") { rows().contains(3 to true) }
        assertFalse(activity.binding.cameraView.mImpl.isRecording)
    }
}
