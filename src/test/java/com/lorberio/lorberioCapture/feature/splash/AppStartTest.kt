/*
 * Robolectric tests of where SplashActivity sends the user, depending on the stored preferences,
 * the granted permissions and the launch intent set up before each start. launch builds and
 * resumes the splash, runs the main looper until the splash finishes, then collects every activity
 * it started, oldest first. Each test writes preference keys through Preferences, calls launch,
 * and asserts on the started intents. grantAll lets one test launch both before and after
 * permissions are granted.
 */
package com.lorberio.lorberioCapture.feature.splash

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.core.ServiceLocator
import app.sdk.Lorberio
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.onboarding.OnboardingActivity
import com.lorberio.lorberioCapture.feature.privacypolicy.PrivacyUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.lorberio.lorberioCapture.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.Preferences

@RunWith(AppTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp

    /** Starts the launcher activity and returns the activities it started, in order, once it has finished. */
    private fun launch(intent: Intent = Intent(app, SplashActivity::class.java)): List<Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Each pass runs whatever is queued on the main looper, then sleeps 10 ms so that tasks
        // posted in between run on the next pass; after 20 000 ms the loop gives up and the assert
        // below fails the test.
        val deadline = System.currentTimeMillis() + 20_000
        while (!splash.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("splash finished", splash.isFinishing)
        // nextStartedActivity removes and returns the most recently started intent, and gives null
        // once none are left, which ends the sequence; reversing it gives start order, so index 0
        // is the first activity started.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
    }

    private fun grantAll() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    @Test
    fun launcherOnFreshInstall() {
        val started = launch()
        // the start built the SDK graph and stored the Remote Config default policy version
        assertNotNull(Lorberio.instance)
        assertEquals(System.getProperty("lorberio.baseUrl"), ServiceLocator.instance.retrofit.baseUrl().toString())
        assertEquals(2, Preferences.prefs(app).getInt("privacy_policy_version", 0))
        println("Screen reached: " + started.first().component!!.shortClassName.substringAfterLast('.'))
        // single() also fails the test if the splash started more or fewer than one activity.
        assertEquals(OnboardingActivity::class.java.name, started.single().component!!.className)
    }

    @Test
    fun acceptedPrivacyRoutesByPermissionsAndErasureNotice() {
        Preferences.putBoolean(app, "privacy_accepted", true)
        assertEquals(PermissionsActivity::class.java.name, launch().single().component!!.className)
        grantAll()
        // Granting permissions alone still lands on PermissionsActivity because data_erasure_read
        // is unset; the splash goes to the gallery only once both are in place.
        assertEquals(PermissionsActivity::class.java.name, launch().single().component!!.className)
        Preferences.putBoolean(app, "data_erasure_read", true)
        assertEquals(GalleryActivity::class.java.name, launch().single().component!!.className)
    }

    @Test
    fun mediaUriGoesToCaptureOnlyWithPermissions() {
        Preferences.putBoolean(app, "privacy_accepted", true)
        val uri = Uri.parse("content://media/external/images/media/7")
        val withUri = Intent(app, SplashActivity::class.java).setData(uri)
        val denied = launch(withUri).single()
        assertEquals(PermissionsActivity::class.java.name, denied.component!!.className)
        // The media URI is forwarded as the intent data whether the route goes to the permission
        // screen or straight to capture.
        assertEquals(uri, denied.data)
        grantAll()
        val granted = launch(withUri).single()
        assertEquals(CaptureActivity::class.java.name, granted.component!!.className)
        assertEquals(uri, granted.data)
    }

    @Test
    fun newerPolicyVersionPutsTheUpdateNoticeOnTop() {
        Preferences.putBoolean(app, "privacy_accepted", true)
        // Version 1 is below the 2 that launcherOnFreshInstall shows a start stores, so the splash
        // starts the update notice as its second activity, hence index 1.
        Preferences.putInt(app, "privacy_policy_version", 1)
        val started = launch()
        assertEquals(PrivacyUpdateActivity::class.java.name, started[1].component!!.className)
        assertTrue(started[1].flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
    }

    @Test
    fun resetExtraWipesTheAppBackToAFreshInstall() {
        Preferences.putBoolean(app, "privacy_accepted", true)
        val started = launch(Intent(app, SplashActivity::class.java).putExtra("reset", true))
        assertEquals(OnboardingActivity::class.java.name, started.single().component!!.className)
        // isSet checks that the key is absent, not merely false, so the reset removed the stored
        // acceptance.
        assertFalse(Preferences.isSet(app, "privacy_accepted"))
    }
}
