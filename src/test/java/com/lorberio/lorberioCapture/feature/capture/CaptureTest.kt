/*
 * Drives CaptureActivity against the cameras from cameras(front = true) and checks what the screen
 * does. It covers the shutter locking and unlocking the controls, photo and video rows with their
 * hash work, the flash, facing and mode toggles, and tap focus, pinch zoom and the tutorial. It
 * also covers the microphone request, the 120 s recording limit and the older-API path after the
 * camera2 devices are removed. The tests start the screen directly, not from the gallery, and
 * advance the looper clock with idleUntil.
 */
package com.lorberio.lorberioCapture.feature.capture

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.view.MotionEvent
import android.os.Looper
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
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
import preferences.Preferences
import java.time.Duration
import com.lorberio.lorberioCapture.cameras
import com.lorberio.lorberioCapture.rows
import com.lorberio.lorberioCapture.idleUntil
import com.lorberio.lorberioCapture.installedAndOnline

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp

    /** A back (id 0) and a front (id 1) camera with one 1920x1080 JPEG size and a 720p profile. */
    @Before
    fun camera() {
        // Cleared at each test's start, on top of the runner's dropDataStores.
        AppDatabase.instance = null
        // front = true adds id 1, so tests can switch facing to it.
        cameras(app, front = true)
    }

    /** (type, processing) of the mediaRecords rows. */
    private fun rows() = rows(app).map { it.type to it.processing }

    /** The capture screen as the gallery's camera button starts it, with the camera open. */
    private fun launch(intent: Intent = Intent(app, CaptureActivity::class.java)): CaptureActivity {
        val activity = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
        // idleUntil moves the looper clock on while the camera opens.
        idleUntil("camera opened") { activity.binding.cameraView.isCameraOpened }
        return activity
    }

    @Test
    fun photoFromTheShutterEndsInTheHashPipelineAndARow() {
        val activity = launch()
        // Counting before and after the tap makes the check independent of any hash work queued
        // earlier.
        val hashWork = { WorkManager.getInstance(app).getWorkInfosByTag("SRLImageHashWorker").get().size }
        val before = hashWork()
        activity.binding.captureButton.performClick()
        // Checked straight after the click with no looper run, so the tap must disable the
        // controls at once.
        assertFalse("controls locked", activity.binding.flashButton.isEnabled)
        idleUntil("photo row") { rows().contains(1 to true) }
        idleUntil("controls unlocked") { activity.binding.flashButton.isEnabled }
        assertEquals(before + 1, hashWork())
    }

    @Test
    fun videoRecordsUntilTheSecondTapAndEndsInARow() {
        // Only this test sets up network, battery and a new WorkManager, so the video hash work's
        // constraints are met and it runs.
        installedAndOnline(app)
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
        // The platform reads no duration here, so hashing fails: the work is to be retried, not reported done.
        val work = { WorkManager.getInstance(app).getWorkInfosByTag("SRLVideoHashWorker").get().single() }
        // A run count above 0 with no run in progress means one attempt has finished. ENQUEUED
        // then means a retry rather than SUCCEEDED.
        idleUntil("hash work ran") { work().runAttemptCount > 0 && work().state != WorkInfo.State.RUNNING }
        assertEquals(WorkInfo.State.ENQUEUED, work().state)
    }

    @Test
    fun withoutACamera2DeviceCamera1KeepsTapToFocusAndPictureOfPictureAndAdjustedBoundsKeepTheRatio() {
        Preferences.putBoolean(app, "picture_of_picture", true)
        // Removing both camera2 devices leaves only the older-API cameras that cameras() added.
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).apply { removeCamera("0"); removeCamera("1") }
        val view = launch().binding.cameraView
        assertTrue(view.is2DSceneDetectionEnabled)
        // A single ACTION_UP at (120, 340) counts as a tap at that point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120f, 340f, 0))
        assertEquals(Point(120, 340), (view.context as CaptureActivity).binding.focusPointLayout.focusPoint)
        // The height an exact width of 900 gets gives back that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        // Measuring back with that height as exact must give about 900 again, within 1 px, so the
        // ratio holds both ways.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(view.measuredHeight, View.MeasureSpec.EXACTLY))
        assertEquals(900f, view.measuredWidth.toFloat(), 1f)
    }

    @Test
    fun flashFacingModePictureOfPictureAndClose() {
        val activity = launch(Intent(app, CaptureActivity::class.java).setData(Uri.parse("content://media/external/images/media/7")))
        val view = activity.binding.cameraView
        // Starting from the default, three taps move the flash through on, off and auto.
        activity.binding.flashButton.performClick()
        assertEquals("on", view.flash)
        activity.binding.flashButton.performClick()
        assertEquals("off", view.flash)
        activity.binding.flashButton.performClick()
        assertEquals("auto", view.flash)
        activity.binding.facingButton.performClick()
        assertEquals("front", view.facing)
        // The facing value changes at once, but camera id 1 opens later, so it is polled.
        idleUntil("front camera opened") { view.isCameraOpened && view.mImpl.getID() == 1 }
        activity.binding.modeButton.performClick()
        // Video mode shows the recording timer; the second tap returns to photo mode.
        assertEquals(View.VISIBLE, activity.binding.recordingTimer.visibility)
        activity.binding.modeButton.performClick()
        assertEquals("photo", activity.captureMode)
        activity.binding.pictureOfPictureToggle.performClick()
        assertTrue(Preferences.getBoolean(app, "picture_of_picture"))
        assertTrue(view.is2DSceneDetectionEnabled)
        activity.binding.closeButton.performClick()
        // Close must start the gallery and finish this screen.
        assertEquals(GalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tapFocusesLongPressShowsTheTutorialAndVideoAsksForTheMicrophone() {
        val activity = launch()
        activity.binding.cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120f, 340f, 0))
        assertEquals(Point(120, 340), activity.binding.focusPointLayout.focusPoint)
        // idle() runs the pending fragment transaction that adds the tutorial.
        activity.binding.captureButton.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("tutorial"))
        // With the microphone denied, switching to video asks with request code 3 and stays in
        // photo mode. A granted result for code 3 then switches to video.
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
        // Two pointers with ids 0 and 1 on one horizontal line.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        fun pinch(action: Int, spread: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props,
            arrayOf(MotionEvent.PointerCoords().apply { x = 100f; y = 300f }, MotionEvent.PointerCoords().apply { x = 100f + spread; y = 300f }),
            0, 0, 1f, 1f, 0, 0, 0, 0))
        // The fingers go from 200 px apart to 300 px apart, and the view must then report a zoom
        // of 0.2.
        pinch(MotionEvent.ACTION_POINTER_DOWN, 200f)
        pinch(MotionEvent.ACTION_MOVE, 300f)
        assertEquals(0.2f, view.zoom, 0.001f)
        // The stand-in camera has no autofocus regions: the five-point scan fails and the screen is reset.
        activity.binding.pictureOfPictureToggle.performClick()
        activity.binding.captureButton.performClick()
        // The failed scan must both clear the detection flag and re-enable the controls.
        idleUntil("detection reset and controls unlocked") { !activity.sceneDetectionActive && activity.binding.flashButton.isEnabled }
        assertEquals(View.INVISIBLE, activity.binding.sceneDetectionOverlay.visibility)
    }

    @Test
    fun aRecordingStopsItselfAfter120Seconds() {
        val activity = launch()
        activity.binding.modeButton.performClick()
        activity.binding.captureButton.performClick()
        // Moves the looper clock on 120 s, so the recording's delayed stop falls due without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        idleUntil("video row") { rows().contains(3 to true) }
        assertFalse(activity.binding.cameraView.mImpl.isRecording)
    }
}
