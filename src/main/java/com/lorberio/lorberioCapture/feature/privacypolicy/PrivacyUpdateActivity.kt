/*
 * Shows a privacy update notice with the status bar in colorPrimaryDark. Its dismiss and open
 * callout buttons each get a PrivacyUpdateClickListener holding this activity and a code: 0 for
 * dismiss and 1 for the callout.
 */
package com.lorberio.lorberioCapture.feature.privacypolicy

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.ActivityPrivacyUpdateBinding
import privacyupdate.PrivacyUpdateClickListener

class PrivacyUpdateActivity : AppCompatActivity()
{
   lateinit var binding : ActivityPrivacyUpdateBinding
   
   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      
      window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
      
      binding = ActivityPrivacyUpdateBinding.inflate(layoutInflater).also {
         setContentView(it.root)
      }
      
      binding.dismiss.setOnClickListener(PrivacyUpdateClickListener(this, 0))
      binding.openCallout.setOnClickListener(PrivacyUpdateClickListener(this, 1))
   }
   
   companion object { const val DEFAULT_VALUE = 0 }
}
