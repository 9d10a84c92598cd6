/*
 * Runs the camera screen. onCreate binds the layout, prepares the output folder, reads the
 * picture-of-picture preference, and hands clicks to CaptureClickListener by index and camera
 * events to CaptureCameraCallback. Those helpers read and write the public mode fields and call
 * back into the switch and enable methods, which keep the views in step with the fields. The
 * camera runs only between onResume and onPause. Captures are recorded off the main thread through
 * updateCaptureState, and scene-detection resets post CaptureUiRunnable to the UI thread.
 */
package com.lorberio.lorberioCapture.feature.capture

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import capture.listeners.CaptureCameraCallback
import capture.listeners.CaptureClickListener
import capture.listeners.CaptureUiRunnable
import capture.listeners.TutorialLongClickListener
import capture.listeners.processingEntry
import com.lorberio.lorberioCapture.R
import databinding.CaptureActivityBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.Preferences
import java.io.File

/**
 * The capture screen: camera preview with shutter, flash, facing, photo/video mode,
 * picture-of-picture detection and close. Clicks go to CaptureClickListener, camera events to
 * CaptureCameraCallback, UI updates to CaptureUiRunnable.
 */
class CaptureActivity : AppCompatActivity()
{
   /**
    * Set in onCreate, so every method that touches views needs onCreate to have run first.
    */
   lateinit var binding : CaptureActivityBinding

   /** Where the processed photos and videos go; the gallery reads this folder. */
   lateinit var outputDirectory : File

   /** "photo" or "video". */
   @JvmField var captureMode = "photo"

   @JvmField var recording = false

   /** "auto", "on" or "off". */
   @JvmField var flashMode = "auto"

   /** "back" or "front". */
   @JvmField var facing = "back"

   /**
    * Loaded from the picture_of_picture preference. After changing it, call
    * onPictureOfPictureChanged so the camera and the toggle follow.
    */
   @JvmField var pictureOfPicture = false

   /** Only the route from a media URI (Splash) has no gallery below this screen. */
   @JvmField var openGalleryOnClose = false

   @JvmField var shutterClosed = false

   @JvmField var recordedVideo : String? = null

   /**
    * Lazy, so the animation is loaded on first use, when the activity has its resources, and then
    * reused.
    */
   @JvmField val shutterCloseAnimation : Lazy<Animation> = lazy { AnimationUtils.loadAnimation(this, R.anim.shutter_close) }

   @JvmField val shutterOpenAnimation : Lazy<Animation> = lazy { AnimationUtils.loadAnimation(this, R.anim.shutter_open) }

   /**
    * Cleared by resetSceneDetection.
    */
   var sceneDetectionActive = false

   val isRecording : Boolean get() = recording

   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      binding = CaptureActivityBinding.inflate(layoutInflater)
      setContentView(binding.root)
      // getExternalFilesDir returns null when external storage is unavailable, in which case the
      // folder sits under internal files. mkdirs does nothing when the folder already exists.
      outputDirectory = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir, "Lorberio").apply { mkdirs() }
      // Any data URI on the launching intent counts as the media-URI route.
      openGalleryOnClose = intent.data != null
      pictureOfPicture = Preferences.getBoolean(this, "picture_of_picture")

      binding.cameraView.addCallback(CaptureCameraCallback(this))
      // The camera starts with the field defaults, flash auto and back facing, and the flash icon
      // is set to match auto.
      binding.cameraView.setFlash(flashMode)
      binding.cameraView.setFacing(facing)
      binding.flashButton.setImageResource(R.drawable.ic_flash_auto)
      onPictureOfPictureChanged()

      // The second argument tells the shared CaptureClickListener which button it serves, from 0
      // for the shutter to 5 for close. A new button needs its own index.
      binding.captureButton.setOnClickListener(CaptureClickListener(this, 0))
      binding.flashButton.setOnClickListener(CaptureClickListener(this, 1))
      binding.facingButton.setOnClickListener(CaptureClickListener(this, 2))
      binding.modeButton.setOnClickListener(CaptureClickListener(this, 3))
      binding.pictureOfPictureToggle.setOnClickListener(CaptureClickListener(this, 4))
      binding.closeButton.setOnClickListener(CaptureClickListener(this, 5))
      binding.captureButton.setOnLongClickListener(TutorialLongClickListener(this))
   }

   override fun onResume()
   {
      super.onResume()
      // Started on every resume and stopped before super.onPause, so the camera is held only while
      // the screen is in front.
      binding.cameraView.start()
   }

   override fun onPause()
   {
      binding.cameraView.stop()
      super.onPause()
   }

   /**
    * Turns all six controls on or off together.
    */
   fun setControlsEnabled(enabled : Boolean)
   {
      binding.captureButton.isEnabled = enabled
      binding.flashButton.isEnabled = enabled
      binding.facingButton.isEnabled = enabled
      binding.modeButton.isEnabled = enabled
      binding.closeButton.isEnabled = enabled
      binding.pictureOfPictureToggle.isEnabled = enabled
   }

   fun setOverlayVisibility(visibility : Int)
   {
      binding.sceneDetectionOverlay.visibility = visibility
   }

   fun switchToBackCamera()
   {
      facing = "back"
   }

   fun switchToFrontCamera()
   {
      facing = "front"
   }

   fun switchToVideoMode()
   {
      captureMode = "video"
      // Video mode shows the timer and swaps the shutter background. Photo mode hides the timer as
      // INVISIBLE, which keeps its layout space.
      binding.recordingTimer.visibility = View.VISIBLE
      binding.captureButton.setBackgroundResource(R.drawable.btn_record)
   }

   fun switchToPhotoMode()
   {
      captureMode = "photo"
      binding.recordingTimer.visibility = View.INVISIBLE
      binding.captureButton.setBackgroundResource(R.drawable.btn_capture)
   }

   fun onPictureOfPictureChanged()
   {
      binding.cameraView.set2DSceneDetectionEnabled(pictureOfPicture)
      binding.pictureOfPictureToggle.isSelected = pictureOfPicture
      // The toggle is dimmed to half alpha while off.
      binding.pictureOfPictureToggle.alpha = if (pictureOfPicture) 1f else 0.5f
   }

   /** The recorded video's row comes from updateCaptureState(…, 3); nothing else to do here. */
   fun onRecordingStopped(video : String?)
   {
   }

   override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<out String>, grantResults : IntArray)
   {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
      // Request 3 switches to video only when RECORD_AUDIO was in the request and was granted.
      // getOrNull covers a cancelled request, whose arrays come back empty: permissions
      // [RECORD_AUDIO] with grants [] gives null, and the screen stays in photo mode.
      if (requestCode == 3 && permissions.indexOf(Manifest.permission.RECORD_AUDIO).let {
            it >= 0 && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED })
      {
         switchToVideoMode()
      }
   }

   companion object
   {
      @JvmStatic
      fun resetSceneDetection(activity : CaptureActivity)
      {
         // The flag is cleared on the calling thread, then CaptureUiRunnable 0 is posted, so the
         // view change runs on the UI thread even when called from a camera callback thread.
         activity.sceneDetectionActive = false
         activity.runOnUiThread(CaptureUiRunnable(activity, 0))
      }

      /** Records a capture of the given mediaRecords type (1 photo, 3 video), off the main thread. */
      @JvmStatic
      fun updateCaptureState(activity : CaptureActivity, state : Int)
      {
         // processingEntry runs on the IO dispatcher, so the caller returns at once. The state
         // value is passed through unchanged.
         CoroutineScope(Dispatchers.IO).launch { processingEntry(state, activity) }
      }
   }
}
