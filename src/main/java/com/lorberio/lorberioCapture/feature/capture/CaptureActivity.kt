package com.lorberio.lorberioCapture.feature.capture

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorberio.lorberioCapture.R

// The capture screen itself is written under its own issue (07-capture); this is only the class
// that SplashActivity, PermissionsActivity and GalleryActivity start.
class CaptureActivity : AppCompatActivity()
{
   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_capture)
   }
}
