/*
 * Drives the consent screen under Robolectric by calling onRequestPermissionsResult directly with
 * chosen results, because the shadow records the permission request but never answers it. One test
 * covers denial. There, the settings link appears only after every permission's rationale flag has
 * turned false. The other test covers a grant, which must pass the launch URI on to capture and
 * close this screen.
 */
package com.lorberio.lorberioCapture.feature.consent

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PermissionsTest {
    /**
     * A getter, so each access returns the application Robolectric built for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val perms = PermissionsActivity.PERMISSIONS

    @Test
    fun deniedPermissionKeepsTheUserHereAndOffersSettingsOncePermanent() {
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        activity.binding.grant.performClick()
        assertArrayEquals(perms, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        val denied = IntArray(6) { PackageManager.PERMISSION_DENIED }
        // While a rationale may still be shown, the denial is not permanent, so the settings link
        // must stay hidden.
        perms.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        activity.onRequestPermissionsResult(PermissionsActivity.REQUEST_PERMISSIONS, perms, denied)
        assertEquals(View.GONE, activity.binding.settings.visibility)
        // A denial with the rationale flag now false is the permanently denied case: the settings
        // link must appear while the activity stays open.
        perms.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        activity.onRequestPermissionsResult(PermissionsActivity.REQUEST_PERMISSIONS, perms, denied)
        assertEquals(View.VISIBLE, activity.binding.settings.visibility)
        assertFalse(activity.isFinishing)
        activity.binding.settings.performClick()
        // nextStartedActivity pops the queued intent, so this is the one the settings click just
        // started.
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:" + app.packageName), settings.data)
    }

    @Test
    fun grantedWithAMediaUriGoesOnToCapture() {
        val uri = Uri.parse("content://media/external/images/media/7")
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java,
            Intent(app, PermissionsActivity::class.java).setData(uri)).setup().get()
        // Setup alone must start nothing while the permissions are still missing.
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(app).grantPermissions(*perms)
        // An all-zero IntArray is PERMISSION_GRANTED for every entry, matching the grants just
        // made on the shadow application.
        activity.onRequestPermissionsResult(PermissionsActivity.REQUEST_PERMISSIONS, perms, IntArray(6))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, next.component!!.className)
        assertEquals(uri, next.data)
        assertTrue(activity.isFinishing)
    }
}
