/*
 * Requests the six permissions in PERMISSIONS and leaves as soon as all are held.
 * continueIfGranted does the check and the routing, and it runs from onResume and after each
 * request result. Returning from system settings with everything granted therefore also moves on.
 * When a result leaves a permission denied with no rationale to show, the settings button appears
 * as the only way left to grant it.
 */
package com.lorberio.lorberioCapture.feature.consent

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.databinding.ActivityPermissionsBinding
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import preferences.Preferences

/**
 * Explains and requests the six permissions SplashActivity.hasAllPermissions checks. Once all are
 * granted it continues as SplashActivity routes: capture for a pending URI, else the secret-code
 * step until `data_erasure_read` is set, else the gallery.
 */
class PermissionsActivity : AppCompatActivity()
{
   lateinit var binding : ActivityPermissionsBinding
   
   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      
      binding = ActivityPermissionsBinding.inflate(layoutInflater).also {
         setContentView(it.root)
      }
      
      // The system shows a dialog only for permissions not yet granted. The result comes back in
      // onRequestPermissionsResult under REQUEST_PERMISSIONS.
      binding.grant.setOnClickListener {
         ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS)
      }
      // After a permanent denial the system shows no dialog any more; only the app's system
      // settings can grant the permission then.
      binding.settings.setOnClickListener {
         val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
         intent.data = Uri.fromParts("package", packageName, null)
         startActivity(intent)
      }
   }
   
   /**
    * Covers the return from the app settings screen, where permissions may have been granted
    * outside this activity.
    */
   override fun onResume()
   {
      super.onResume()
      continueIfGranted()
   }
   
   override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<out String>, grantResults : IntArray)
   {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
      // Other request codes are ignored. When everything is granted, continueIfGranted has already
      // moved on.
      if (requestCode != REQUEST_PERMISSIONS || continueIfGranted()) return
      // A denial for which no rationale may be shown means the user chose not to be asked again.
      // The size check covers a cancelled request, whose grantResults is empty: no index
      // qualifies, so the button stays hidden.
      val permanentlyDenied = permissions.indices.any {
         it < grantResults.size && grantResults[it] != PackageManager.PERMISSION_GRANTED &&
               !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[it])
      }
      // Set to GONE when nothing is permanently denied, so a later result can hide the button
      // again.
      binding.settings.visibility = if (permanentlyDenied) View.VISIBLE else View.GONE
   }
   
   /** The same test as SplashActivity.hasAllPermissions. */
   private fun hasAllPermissions() : Boolean =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PERMISSIONS.all {
         ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
      }
   
   private fun continueIfGranted() : Boolean
   {
      // onResume follows onRequestPermissionsResult, so the next screen is started only once.
      if (isFinishing) return true
      if (!hasAllPermissions()) return false
      // Cases are checked in order: a pending URI wins over the secret-code step, which wins over
      // the gallery.
      val next = when
      {
         intent.data != null -> Intent(this, CaptureActivity::class.java).setData(intent.data)
         !Preferences.isSet(this, "data_erasure_read") -> Intent(this, OnboardingSecretCodeActivity::class.java)
         else -> Intent(this, GalleryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      }
      startActivity(next)
      // finish keeps this screen out of the back stack. isFinishing then makes later calls return
      // true without starting anything.
      finish()
      return true
   }
   
   companion object
   {
      // The request code matched in onRequestPermissionsResult.
      const val REQUEST_PERMISSIONS = 1
      
      val PERMISSIONS = arrayOf(
         Manifest.permission.READ_EXTERNAL_STORAGE,
         Manifest.permission.WRITE_EXTERNAL_STORAGE,
         Manifest.permission.ACCESS_COARSE_LOCATION,
         Manifest.permission.ACCESS_FINE_LOCATION,
         Manifest.permission.CAMERA,
         Manifest.permission.RECORD_AUDIO
      )
   }
}
