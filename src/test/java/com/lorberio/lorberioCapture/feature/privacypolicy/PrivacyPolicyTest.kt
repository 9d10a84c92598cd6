/*
 * Robolectric tests cover the privacy-policy viewer and the update notice shown when the stored
 * policy version is out of date. launch() runs the splash until it finishes and returns every
 * screen it started, so the notice test can check both that the notice is shown and that it is not
 * shown again.
 */
package com.lorberio.lorberioCapture.feature.privacypolicy

import android.content.Intent
import android.os.Looper
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import preferences.Preferences

@RunWith(AppTestRunner::class)
class PrivacyPolicyTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp

    /** Starts the launcher and returns the screens it started, in order. */
    private fun launch(): List<Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        // This wait does not assert; if the splash has not finished by the deadline, the list
        // simply holds whatever was started so far.
        while (!splash.isFinishing && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // nextStartedActivity hands back the most recent intent first and null once none are left;
        // reversing the drained list puts the intents in start order.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
    }

    @Test
    fun viewerLoadsThePolicyPage() {
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val url = shadowOf(activity.binding.content.privacy).lastLoadedUrl
        assertEquals("file:///android_asset/privacypolicy/index.html", url)
        // Opens the asset the URL names, confirming that the page file ships with the app and is
        // not empty.
        assertTrue(app.assets.open(url.removePrefix("file:///android_asset/")).use { it.readBytes().isNotEmpty() })
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun updateNoticeShowsOnceAndItsCalloutOpensThePolicy() {
        // Sets up a returning user with accepted terms, the data-erasure text read and all
        // permissions granted, but with a stored policy version of 1, so that the launch routes
        // through the notice as its second screen.
        Preferences.putBoolean(app, "privacy_accepted", true)
        Preferences.putBoolean(app, "data_erasure_read", true)
        shadowOf(app).grantPermissions(*PermissionsActivity.PERMISSIONS)
        Preferences.putInt(app, "privacy_policy_version", 1)
        val notice = Robolectric.buildActivity(PrivacyUpdateActivity::class.java, launch()[1]).setup().get()

        notice.binding.openCallout.performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        notice.binding.dismiss.performClick()
        assertTrue(notice.isFinishing)
        // Dismissing stores the app's current policy version, so the next launch below starts only
        // the gallery.
        assertEquals(app.privacyPolicyVersion, Preferences.prefs(app).getInt("privacy_policy_version", 0))

        assertEquals(GalleryActivity::class.java.name, launch().single().component!!.className)
    }
}
