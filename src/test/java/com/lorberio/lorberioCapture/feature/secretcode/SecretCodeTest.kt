/*
 * Robolectric tests check that the onboarding code screen and the settings code screen show the
 * same code and export it through a FileProvider share chooser, and that the website in the
 * explanation is a working link. The FileProvider root cache is cleared before each test so that
 * URIs resolve against this test's files directory.
 */
package com.lorberio.lorberioCapture.feature.secretcode

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.FileProvider
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.feature.consent.OnboardingSecretCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tc.WebsiteLinkSpan
import java.io.File

@RunWith(AppTestRunner::class)
class SecretCodeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** FileProvider caches its roots in a static map, which outlives the previous test's files directory. */
    @Before
    fun forgetEarlierTestsFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Polls for up to 20 seconds until the code is displayed, idling the main looper between 10 ms
     * sleeps; it returns whatever text is there, even if empty.
     */
    private fun shownCode(view: TextView): String {
        val deadline = System.currentTimeMillis() + 20_000
        while (view.text.isEmpty() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return view.text.toString()
    }

    /** The exported code, read from the file the chooser's FileProvider URI names. */
    private fun exported(activity: android.app.Activity): String {
        val started = shadowOf(activity).nextStartedActivityForResult
        // The chooser must be started for result with request code 2; the share intent sits inside
        // it as EXTRA_INTENT.
        assertEquals(2, started.requestCode)
        val share = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        val uri = share.data!!
        assertEquals("com.lorberio.lorberioCapture.fileprovider", uri.authority)
        // A URI such as fileprovider/files/<name> maps to <name> inside filesDir, so the first
        // path segment must be files and the second is the file name.
        assertEquals("files", uri.pathSegments[0])
        return File(app.filesDir, uri.pathSegments[1]).readText()
    }

    @Test
    fun bothScreensShowAndExportTheSameCode() {
        val onboarding = Robolectric.buildActivity(OnboardingSecretCodeActivity::class.java).setup().get()
        val code = shownCode(onboarding.binding.code)
        onboarding.binding.exportButton.performClick()
        // Compares the exported file with the displayed code, and below the settings screen's code
        // with the same value.
        assertEquals(code, exported(onboarding))

        val screen = Robolectric.buildActivity(SecretCodeActivity::class.java).setup().get()
        assertEquals(code, shownCode(screen.binding.code))
        screen.binding.exportButton.performClick()
        assertEquals(code, exported(screen))
    }

    @Test
    fun websiteInTheExplanationIsALink() {
        val screen = Robolectric.buildActivity(SecretCodeActivity::class.java).setup().get()
        val text = screen.binding.explanation.text as Spanned
        val link = text.getSpans(0, text.length, WebsiteLinkSpan::class.java).single()
        assertEquals("app.example", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        link.onClick(screen.binding.explanation)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://app.example"), opened.data)
        // Without LinkMovementMethod the TextView would not pass taps on to the span.
        assertTrue(screen.binding.explanation.movementMethod is android.text.method.LinkMovementMethod)
    }
}
