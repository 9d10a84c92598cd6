/*
 * Robolectric tests cover the settings screen: each row opens its screen or dialog, deleting the
 * data erases the device on the backend and resets the app, a failed erasure keeps everything, and
 * the reset broadcast wipes the app. The reset path is checked by assertWipedToFreshInstall, which
 * replays the splash intent and expects onboarding with the preferences and the auth token
 * cleared.
 */
package com.lorberio.lorberioCapture.feature.settings

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import app.auth2.AuthTokenManager
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import backend.BackendStandIn
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.licenses.LicensesActivity
import com.lorberio.lorberioCapture.feature.onboarding.OnboardingActivity
import com.lorberio.lorberioCapture.feature.privacypolicy.PrivacyPolicyActivity
import com.lorberio.lorberioCapture.feature.secretcode.SecretCodeActivity
import com.lorberio.lorberioCapture.feature.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.PreferenceStore
import preferences.Preferences
import kotlin.concurrent.thread

@RunWith(AppTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp

    /**
     * Like the other polling helpers, but it re-checks after every idle and passes what into the
     * failure message, so a timeout names what was awaited.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        var ok = done()
        while (!ok && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); ok = done() }
        assertTrue(what, ok)
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Reads from the most recently shown dialog, which is the one the last click opened.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /** Runs the reset intent the receiver started through Splash: the app must come back as a fresh install. */
    private fun assertWipedToFreshInstall(reset: Intent) {
        assertEquals(SplashActivity::class.java.name, reset.component!!.className)
        assertTrue(reset.getBooleanExtra("reset", false))
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the reset starts a new task that
        // replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, reset.flags)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, reset).setup().get()
        idleUntil("splash finished") { splash.isFinishing }
        // Onboarding after the splash shows the app behaves as a first run.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(Preferences.isSet(app, "privacy_accepted"))
        // The token is read on a separate thread that is joined before the method returns.
        thread { assertEquals(null, PreferenceStore.getInstance(app).getString("lorberio_auth_token")) }.join()
    }

    @Test
    fun galleryMenuOpensSettingsAndEachRowOpensItsScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        shadowOf(gallery).clickMenuItem(R.id.settings)
        val opened = shadowOf(app).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, opened).setup().get()
        // The version string is checked exactly, so changing the app version means changing this
        // assertion.
        assertEquals("Version 1.12.3", settings.findViewById<TextView>(R.id.versionCode).text.toString())
        // Each row id is paired with the activity class its click must start.
        for ((row, screen) in listOf(R.id.secretCode to SecretCodeActivity::class.java,
                R.id.privacyPolicy to PrivacyPolicyActivity::class.java, R.id.openSourceLicenses to LicensesActivity::class.java)) {
            settings.findViewById<TextView>(row).performClick()
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        settings.findViewById<TextView>(R.id.backupHelp).performClick()
        assertEquals(app.getString(R.string.settings_backup_help_message), dialogText(R.id.message))
        settings.findViewById<TextView>(R.id.deleteData).performClick()
        assertEquals(app.getString(R.string.settings_delete_data_message), dialogText(R.id.message))
    }

    @Test
    fun deleteMyDataErasesOnTheBackendAndWipesTheApp() {
        val backend = BackendStandIn.start()
        try {
            Preferences.putBoolean(app, "privacy_accepted", true)
            // Robolectric's package has no signing certificate, so the app found no fingerprint to send
            ServiceLocator.instance.authToken = List(20) { "AB" }.joinToString(":")
            var instanceId = ""
            // Authentication registers the device on the backend; the instance id is then read so
            // the test can look that device up.
            thread { AuthTokenManager.authenticate(app) {}; instanceId = InstanceIdProvider.getOrCreateInstanceId(app) }.join()
            assertNotNull(synchronized(backend) { backend.devices[instanceId] })

            settings().findViewById<TextView>(R.id.deleteData).performClick()
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
            // Erasure must remove the device on the backend before the app resets.
            idleUntil("device erased") { synchronized(backend) { backend.devices.isEmpty() } }
            var reset: Intent? = null
            // The reset intent is started after the erasure call returns, so it is polled for
            // instead of read once.
            idleUntil("reset started") { reset = shadowOf(app).nextStartedActivity; reset != null }
            assertWipedToFreshInstall(reset!!)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun erasureThatFailsClearsNothing() {
        // no stand-in listening: the call fails, the app keeps its data and says so
        Preferences.putBoolean(app, "privacy_accepted", true)
        // With no backend started in this test, the erasure call has nothing to reach and fails.
        settings().findViewById<TextView>(R.id.deleteData).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        idleUntil("failure shown") { dialogText(R.id.message) == app.getString(R.string.settings_delete_data_failed) }
        assertTrue(Preferences.isSet(app, "privacy_accepted"))
        // No reset was started, so the app did not wipe itself.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun resetBroadcastWipesTheAppBackToAFreshInstall() {
        Preferences.putBoolean(app, "privacy_accepted", true)
        // setPackage limits the broadcast to this app's own receiver; idling the main looper
        // delivers it.
        app.sendBroadcast(Intent("com.lorberio.srllib.reset").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertWipedToFreshInstall(shadowOf(app).nextStartedActivity)
    }
}
