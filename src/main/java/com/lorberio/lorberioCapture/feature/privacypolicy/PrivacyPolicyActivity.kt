/*
 * Shows the privacy policy bundled in the app's assets under a toolbar whose up arrow closes the
 * activity. Before the layout is inflated, on API 23 and above the status bar takes the toolbar
 * background colour and switches to dark icons. Below API 30 this uses the deprecated visibility
 * flag; from 30 on it uses the insets controller.
 */
package com.lorberio.lorberioCapture.feature.privacypolicy

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.ActivityPrivacyPolicyBinding

class PrivacyPolicyActivity : AppCompatActivity()
{
   lateinit var binding : ActivityPrivacyPolicyBinding
   
   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      
      window.run {
         // Below API 23 the window is left as the theme sets it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
            statusBarColor = ContextCompat.getColor(this@PrivacyPolicyActivity, R.color.toolbarBackground)
            // systemUiVisibility is deprecated from API 30, hence the split.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
               @Suppress("DEPRECATION")
               decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
               // The appearance value and mask are the same single flag, so only the light status
               // bar bit changes. If the controller is null, nothing is set.
               decorView.windowInsetsController?.setSystemBarsAppearance(
                  WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                  WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
               )
            }
         }
      }
      
      binding = ActivityPrivacyPolicyBinding.inflate(layoutInflater).also {
         setContentView(it.root)
      }
      
      setSupportActionBar(binding.toolbar)
      
      // The action bar was set on the line above, so the !! does not throw here.
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      
      binding.content.run {
         // The android_asset path resolves into the APK's assets folder, so no network is needed.
         privacy.loadUrl("file:///android_asset/privacypolicy/index.html")
      }
   }
   
   override fun onOptionsItemSelected(item : MenuItem) : Boolean
   {
      when(item.itemId)
      {
         android.R.id.home ->
         {
            finish()
         }
      }
      // The up press still falls through to the superclass, and its return value is returned.
      return super.onOptionsItemSelected(item)
   }
}
