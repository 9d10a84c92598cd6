/*
 * Shows the user's code, loaded or created on the IO dispatcher, and keeps export disabled until
 * it arrives. Continue sets the data_erasure_read preference, then opens capture when a URI is
 * pending or the gallery otherwise. It then finishes, so back does not return here.
 */
package com.lorberio.lorberioCapture.feature.consent

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.identity.InstanceIdProvider
import app.media3.onboardingSecretCodeExportButtonClickListener
import com.lorberio.lorberioCapture.databinding.ActivityOnboardingSecretCodeBinding
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.Preferences

/**
 * First-run notice of data erasure: shows the user's unique code (the code that authorises the
 * erasure of their data, the same value SecretCodeActivity shows) with its explanation and export.
 * Continuing records `data_erasure_read`, which SplashActivity checks before the gallery.
 */
class OnboardingSecretCodeActivity : AppCompatActivity()
{
   lateinit var binding : ActivityOnboardingSecretCodeBinding
   /**
    * Filled on the UI thread once the code has loaded.
    */
   var secretCode : String = ""
   
   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      
      binding = ActivityOnboardingSecretCodeBinding.inflate(layoutInflater).also {
         setContentView(it.root)
      }
      // Disabled until the code has loaded, so export cannot run before secretCode and the code
      // view are set.
      binding.exportButton.isEnabled = false
      
      // getOrCreateInstanceId may create and store the code, so it runs off the main thread. The
      // field and views are then changed back on the UI thread.
      CoroutineScope(Dispatchers.IO).launch {
         val code = InstanceIdProvider.getOrCreateInstanceId(this@OnboardingSecretCodeActivity)
         runOnUiThread {
            secretCode = code
            binding.code.text = code
            binding.exportButton.isEnabled = true
         }
      }
      
      binding.exportButton.setOnClickListener { onboardingSecretCodeExportButtonClickListener(this, this, it) }
      binding.continueButton.setOnClickListener {
         // The flag is written before leaving, so routing screens skip this step next time.
         Preferences.putBoolean(this, "data_erasure_read", true)
         // A pending URI goes on to capture along with the URI. Otherwise the gallery opens with
         // CLEAR_TOP, which clears screens above an existing gallery instance.
         val next = if (intent.data != null) {
            Intent(this, CaptureActivity::class.java).setData(intent.data)
         } else {
            Intent(this, GalleryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
         }
         startActivity(next)
         finish()
      }
   }
}
