/*
 * Launch entry that shows the splash and then, on a background coroutine, may wipe stored state,
 * clears processing uploads and picks the next screen from preferences and granted permissions.
 * Any data Uri from the launching intent is forwarded to that screen. A privacy update screen may
 * be stacked on top, and the activity finishes itself afterwards.
 */
package com.lorberio.lorberioCapture.feature.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.bumptech.glide.Glide
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.onboarding.OnboardingActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.privacypolicy.PrivacyUpdateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.Preferences
import app.selrinia.SelriNiaStorage

class SplashActivity : AppCompatActivity() {

    private var pendingUri: Uri? = null

    companion object {
        /**
         * Below API 23, permissions are granted at install, so the result is true; otherwise all
         * six must be granted, and a single missing one routes the user to PermissionsActivity.
         */
        fun hasAllPermissions(activity: SplashActivity): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 23 the splash comes from installSplashScreen; below that, the splash theme and
        // layout are applied by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setTheme(R.style.AppTheme_Splash)
            setContentView(R.layout.activity_splash)
        } else {
            installSplashScreen()
        }

        CoroutineScope(Dispatchers.IO).launch {

            val bundle = intent?.extras
            if(bundle != null) {
                // The mere presence of a "reset" extra, whatever its value, triggers the wipe; it
                // runs before routing reads preferences, so routing sees the cleared state.
                if(bundle.containsKey("reset")) {
                    Preferences.prefs(this@SplashActivity).edit().clear().apply()
                    SelriNiaStorage(this@SplashActivity).prefs.edit().clear().apply()
                    LorberioCaptureApp.fromContext(this@SplashActivity).initialize()
                    LorberioCaptureApp.fromContext(this@SplashActivity).lorberio.reset()
                    AppDatabase.getInstance(this@SplashActivity)?.uploadDao?.deleteAll()
                    // Glide requires clearDiskCache to run off the main thread, which the IO
                    // dispatcher satisfies.
                    Glide.get(applicationContext).clearDiskCache()
                }
            }

            intent?.data?.let {
                pendingUri = it
            }
            AppDatabase.getInstance(applicationContext)?.uploadDao?.deleteProcessing()
            var privacyUpdateIntent: Intent? = null
            // Without privacy_accepted the target is always Onboarding. With a Uri, it is Capture
            // only when all permissions are granted, otherwise Permissions. Without a Uri, Gallery
            // also needs data_erasure_read to be set.
            val nextIntent = if(Preferences.isSet(applicationContext, "privacy_accepted")) {
                val target = if(pendingUri != null) {
                    if(hasAllPermissions(this@SplashActivity)) {
                        Intent(applicationContext, CaptureActivity::class.java)
                    } else {
                        Intent(applicationContext, PermissionsActivity::class.java)
                    }
                } else {
                    if(Preferences.isSet(applicationContext, "data_erasure_read") && hasAllPermissions(this@SplashActivity)) {
                        Intent(applicationContext, GalleryActivity::class.java)
                    } else {
                        Intent(applicationContext, PermissionsActivity::class.java)
                    }
                }
                // 0 is the default for a version never stored, and it suppresses the update
                // screen; a stored 2 with app version 3 shows it, while a stored 3 does not.
                val policyRead = Preferences.prefs(applicationContext)
                    .getInt("privacy_policy_version", 0)
                if (policyRead != 0 && (application as LorberioCaptureApp).privacyPolicyVersion > policyRead) {
                    privacyUpdateIntent = Intent(applicationContext, PrivacyUpdateActivity::class.java)
                }
                target
            } else {
                Intent(applicationContext, OnboardingActivity::class.java)
            }
            // The Uri goes to whichever target was chosen, and stays null when the launch carried
            // none.
            nextIntent.data = pendingUri
            startActivity(nextIntent)
            // Started after the target, so it lies on top of it and the user returns to the target
            // when leaving it.
            privacyUpdateIntent?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(it)
            }
            // Finishing keeps the splash out of the back stack, so Back never returns to it.
            finish()
        }
    }
}
