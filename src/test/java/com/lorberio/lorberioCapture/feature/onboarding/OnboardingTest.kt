/*
 * Robolectric tests walk the first-run path from the launcher through the onboarding pages, the
 * permission screen and the secret-code screen to the gallery, and check that the page dots and
 * back arrow follow the pager. Each screen is started by hand from the intent the previous screen
 * recorded, so the order of nextStartedActivity calls follows the order of the flow.
 */
package com.lorberio.lorberioCapture.feature.onboarding

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.consent.OnboardingSecretCodeActivity
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.Preferences

@RunWith(AppTestRunner::class)
class OnboardingTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp

    /**
     * Alternates draining the main looper with 10 ms sleeps for up to 20 seconds, so work on other
     * threads can post back its results; it asserts done() once more at the end, so a timeout
     * fails the test.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(done())
    }

    /** Starts the launcher and returns the one screen it started. */
    private fun launch(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { splash.isFinishing }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * A dot counts as selected when its drawable was built from ob_page_selected.
     */
    private fun dotSelected(dot: View) = shadowOf((dot as android.widget.ImageView).drawable).createdFromResId == R.drawable.ob_page_selected

    @Test
    fun firstRunFromTheLauncherEndsInTheGallery() {
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, launch()).setup().get()
        // Two taps reach page index 2, the last one, as the dots test below shows; the third tap
        // on the last page accepts and finishes onboarding.
        repeat(3) { onboarding.binding.forward.performClick() }
        assertTrue(Preferences.getBoolean(app, "privacy_accepted"))
        assertTrue(onboarding.isFinishing)

        val toPermissions = shadowOf(app).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, toPermissions.component!!.className)
        val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, toPermissions).setup().get()
        permissions.binding.grant.performClick()
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permissions in the shadow and then delivers the result directly: six entries of 0,
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*PermissionsActivity.PERMISSIONS)
        permissions.onRequestPermissionsResult(PermissionsActivity.REQUEST_PERMISSIONS, PermissionsActivity.PERMISSIONS,
            IntArray(6) { 0 })

        val toCode = shadowOf(app).nextStartedActivity
        assertEquals(OnboardingSecretCodeActivity::class.java.name, toCode.component!!.className)
        val code = Robolectric.buildActivity(OnboardingSecretCodeActivity::class.java, toCode).setup().get()
        // The code appears asynchronously, so the button is pressed only after the text is filled.
        idleUntil { code.binding.code.text.isNotEmpty() }
        code.binding.continueButton.performClick()
        assertTrue(Preferences.getBoolean(app, "data_erasure_read"))
        assertEquals(GalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // With both flags now stored, a second launch goes straight to the gallery.
        assertEquals(GalleryActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun dotsAndBackArrowFollowThePages() {
        // Started without an intent, unlike the launch path above.
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val b = activity.binding
        val heading = activity.supportFragmentManager.fragments.single().requireView().findViewById<TextView>(R.id.heading)
        assertEquals(activity.getString(R.string.ob_title_1), heading.text.toString())
        b.forward.performClick()
        b.forward.performClick()
        assertEquals(2, b.viewPager.currentItem)
        assertTrue(dotSelected(b.indicator2) && !dotSelected(b.indicator0) && b.back.visibility == View.VISIBLE)
        b.back.performClick()
        b.back.performClick()
        assertEquals(0, b.viewPager.currentItem)
        assertTrue(dotSelected(b.indicator0) && !dotSelected(b.indicator2) && b.back.visibility == View.INVISIBLE)
        // Paging forward and back does not store acceptance; only the tap on the last page does.
        assertFalse(Preferences.isSet(app, "privacy_accepted"))
    }
}
