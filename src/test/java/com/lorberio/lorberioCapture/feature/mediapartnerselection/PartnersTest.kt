/*
 * Robolectric tests drive the media-partner flow from the gallery to the viewer's partner panel,
 * through an optional intro overlay, to the contact form and the dialog shown for each server
 * answer. Every test gets a fresh BackendStandIn from start() and a cleared AppDatabase.instance,
 * and stop() shuts that backend down afterwards. installed() must run before seed(recorded =
 * true), because seed writes into the single device the backend knows, and that device only exists
 * once installed() has authenticated. openViewer() then taps the seeded photo in the gallery and
 * replays the started intent into the viewer activity. Helpers such as choose(), openForm() and
 * submit() take the panel through overlay, form and answer dialog.
 */
package com.lorberio.lorberioCapture.feature.mediapartnerselection

import android.Manifest
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.contactform.ContactFormDialog
import app.contactform.PartnerOverlayFragment
import androidx.recyclerview.widget.RecyclerView
import app.auth2.AuthTokenManager
import app.core.ServiceLocator
import app.gallery.GalleryAdapter
import backend.BackendStandIn
import backend.PartnerRoutes
import checksums.Checksums
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import com.lorberio.lorberioCapture.feature.raldafen.RaldaFenWebActivity
import com.lorberio.lorberioCapture.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.PreferenceStore
import preferences.Preferences
import java.io.File
import kotlin.concurrent.thread
import com.lorberio.lorberioCapture.io
import com.lorberio.lorberioCapture.cameras
import com.lorberio.lorberioCapture.capture
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.rows
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
class PartnersTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    /**
     * Set in start() and replaced mid-test when the load-failure test restarts the backend, so it
     * is a lateinit var and not a val.
     */
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        // Resets the static database instance before each test so nothing an earlier test left in
        // it carries over into this one.
        AppDatabase.instance = null
        backend = BackendStandIn.start()
    }

    @After
    fun stop() = backend.stop()

    /** A signed install whose SDK has started (as GalleryTest), so the partner calls get a token. */
    private fun installed(authenticate: Boolean = true) {
        // Gives the app's own package a signing certificate holding one signature, since the
        // Robolectric package has none and the partner calls need a signed install.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("30820122".toByteArray()))) }
        // Written before app.initialize(), so initialization already finds an SDK version in the
        // preference store.
        PreferenceStore.getInstance(app).putString("lorberio_sdk_version", "1.15.1")
        app.initialize()
        // Retrofit answers on the main thread on Android (its Android platform), on OkHttp's threads on the JVM.
        ServiceLocator.instance.retrofit = ServiceLocator.instance.retrofit.newBuilder()
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
        // Emptied after the Retrofit swap, so any service the locator already built from the old
        // Retrofit is not handed out again with the old callback executor.
        ServiceLocator.instance.services.clear()
        // Authentication runs through io, off the main thread; callers pass false when no backend
        // is listening, so no token request is made.
        if (authenticate) io { AuthTokenManager.authenticate(app) {} }
    }

    /** One captured photo and its row; [recorded]: the server holds its metadata. */
    private fun seed(recorded: Boolean = true) {
        // A fixed modification time keeps the row's date the same in every run.
        val photo = File(app.filesDir, "a.jpg").apply { writeText("photo a"); setLastModified(1_700_000_000_000) }
        // The content hash is the key in both places: the database row and the backend's media
        // map.
        val hash = Checksums.compute(photo.inputStream())
        // Through io because the database refuses main-thread queries. The arguments follow the
        // order AppDatabaseTest checks: not processing, no snapshot flag or id, type 1 (an image),
        // the file's date, and false for localCaiEligible.
        io { AppDatabase.getInstance(app)!!.uploadDao().insert(ComplianceRecord(photo.path, hash, false, null, null, 1, photo.lastModified(), false)) }
        // Synchronized because the backend answers requests on its own threads. single() throws
        // unless exactly one device is registered, which is the one installed() created.
        if (recorded) synchronized(backend) { backend.devices.values.single().data["media"] = mapOf(hash to mapOf("lorberioCaptured" to true)) }
    }

    /** Gallery → tap on the photo → the viewer it starts. */
    private fun openViewer(): DradeTorActivity {
        // The gallery needs both storage permissions before it lists any media.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)
        // The photo is tapped at adapter position 1, so the wait is for that position's holder to
        // be bound, not merely for the grid to exist.
        waitFor("gallery row") { grid.findViewHolderForAdapterPosition(1) != null }
        (grid.findViewHolderForAdapterPosition(1) as GalleryAdapter.MediaViewHolder).thumbnail.performClick()
        // The thumbnail tap only records a started intent in the shadow application; building an
        // activity from that intent gives the real viewer.
        val viewer = Robolectric.buildActivity(DradeTorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // One page, matching the single seeded photo.
        waitFor("page") { viewer.list.size == 1 }
        return viewer
    }

    private val DradeTorActivity.panel get() = findViewById<RaldaFenSelectionView>(R.id.mediaPartnerSelection)

    @Test
    fun viewerPanelListsTheServersPartners() {
        installed()
        PartnerRoutes.partner(backend, "Daily News")
        PartnerRoutes.partner(backend, "Evening Post")
        seed()
        val panel = openViewer().panel
        waitFor("partner buttons") { panel.binding.partnerList.childCount == 2 }
        assertEquals(View.VISIBLE, panel.binding.partnerList.visibility)
        assertEquals(View.GONE, panel.binding.tryAgain.visibility)
        // Only the scheme word before the first space is compared, so any token value passes as
        // long as the header is a Bearer token.
        assertEquals("Bearer", backend.requests.single { it.path == "/v1/media/partners" }.headers["Authorization"]!!.single().substringBefore(' '))
    }

    @Test
    fun noPartnersShowsTheEmptyState() {
        installed()
        seed()
        val panel = openViewer().panel
        // No partner is registered on the backend, so the panel must reach its empty state instead
        // of showing buttons.
        waitFor("empty state") { panel.binding.partnerListEmpty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, panel.binding.okay.visibility)
        assertEquals(View.GONE, panel.binding.cancel.visibility)
        assertEquals(0, panel.binding.partnerList.childCount)
    }

    @Test
    fun failedLoadShowsTryAgainWhichLoadsTheListOnce() {
        // Stopping the backend before installed() makes the partner load fail. Authentication is
        // skipped and seed is not recorded, because with no server there is no device to write
        // into.
        backend.stop()
        installed(authenticate = false)
        seed(recorded = false)
        val panel = openViewer().panel
        waitFor("error state") { panel.binding.tryAgain.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, panel.binding.errorMessage.visibility)
        // A new backend only ever sees the requests made after it starts, so the counts below
        // start from the retry.
        backend = BackendStandIn.start()
        PartnerRoutes.partner(backend, "Daily News")
        panel.binding.tryAgain.performClick()
        waitFor("list after retry") { panel.binding.partnerList.childCount == 1 && panel.binding.partnerList.visibility == View.VISIBLE }
        assertEquals(View.GONE, panel.binding.errorMessage.visibility)
        assertEquals(View.GONE, panel.binding.tryAgain.visibility)
        // a further load replaces the buttons
        panel.binding.tryAgain.performClick()
        // The retry above was request 1 on this backend and this click is request 2, so a count of
        // 2 proves a second load went out.
        waitFor("second load") { backend.requests.count { it.path == "/v1/media/partners" } == 2 }
        waitFor("list again") { panel.binding.partnerList.visibility == View.VISIBLE }
        // Still one button after the second load, so the list is replaced and not appended to.
        assertEquals(1, panel.binding.partnerList.childCount)
    }

    /** The viewer with the panel's partners loaded. */
    private fun viewerWithPartners(count: Int): DradeTorActivity {
        val viewer = openViewer()
        // count must equal the number of partners the test registered, or the wait runs until it
        // times out.
        waitFor("partner buttons") { viewer.panel.binding.partnerList.childCount == count }
        return viewer
    }

    private fun DradeTorActivity.choose(index: Int = 0) {
        panel.binding.partnerList.getChildAt(index).performClick()
        // Idling the main looper runs the fragment transaction the click posted, so the overlay or
        // form can be found right after.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Looked up by tag each time, so it is null whenever no form is showing, for example after
     * dismiss.
     */
    private val DradeTorActivity.form get() = supportFragmentManager.findFragmentByTag("CONTACT") as ContactFormDialog?

    /** The open form, once its row is loaded and its submit stream listens (it subscribes on an I/O thread). */
    private fun DradeTorActivity.openForm(): View {
        // All three conditions are needed: the row and view show the form is built, and the
        // observer check shows a click on upload will actually be handled.
        waitFor("form row") { form?.contactEntity != null && form?.view != null && form!!.submitRelay.relay.hasObservers() }
        return form!!.requireView()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Fills the form as the user does and submits it; returns the dialog title shown for the answer. */
    private fun View.submit(prefill: Boolean = false): String {
        type(R.id.name, "Ann Lee")
        type(R.id.emailPhone, "ann@example.com")
        type(R.id.details, "Taken at noon")
        findViewById<CheckBox>(R.id.checkPrefill).isChecked = prefill
        findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked = true
        // Confirms that the values typed above pass the form's checks, so the click that follows
        // really submits.
        assertTrue(findViewById<Button>(R.id.upload).isEnabled)
        // Counting dialogs from before the click keeps an earlier answer dialog from satisfying
        // the wait below; two new dialogs must appear, and the latest must carry a title view.
        val before = ShadowDialog.getShownDialogs().size
        findViewById<Button>(R.id.upload).performClick()
        waitFor("answer dialog") { ShadowDialog.getShownDialogs().size >= before + 2 && ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title) != null }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString()
    }

    @Test
    fun choosingAPartnerShowsItsIntroOnceThenTheContactForm() {
        installed()
        val partner = PartnerRoutes.partner(backend, "Daily News", hasIntroOverlay = true)
        seed()
        val viewer = viewerWithPartners(1)
        viewer.choose()
        // With an intro overlay registered, the first choice shows the overlay fragment and no
        // form yet.
        val overlay = viewer.supportFragmentManager.findFragmentByTag("OVERLAY") as PartnerOverlayFragment
        assertEquals("About Daily News", overlay.requireView().findViewById<TextView>(R.id.heading).text.toString())
        assertNull(viewer.form)
        // The callout opens the partner's infoUrl as an ACTION_VIEW intent.
        overlay.requireView().findViewById<View>(R.id.openCallout).performClick()
        val info = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, info.action)
        assertEquals(partner["infoUrl"], info.dataString)
        overlay.requireView().findViewById<Button>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming records the partner's id in mp_shown_overlays; this set is what makes the
        // overlay skipped the second time.
        assertEquals(setOf(partner["id"]), Preferences.getStringSet(app, "mp_shown_overlays"))
        assertEquals("Send to Daily News", viewer.openForm().findViewById<TextView>(R.id.heading).text.toString())
        // the second time, the form comes at once
        viewer.form!!.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        viewer.choose()
        assertNull(viewer.supportFragmentManager.findFragmentByTag("OVERLAY"))
        viewer.openForm()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCapturedPhotoSentWithTheFormIsStoredUnderItsHashThenRefusedAsAlreadySent() {
        PartnerRoutes.partner(backend, "Daily News")
        // A photo taken from the gallery's camera button, once its metadata is on the server.
        installedAndOnline(app)
        cameras(app)
        installed()
        capture(app)
        val row = rows(app).single()
        // The metadata upload after capture is asynchronous, so the test polls until the backend's
        // media map contains the row's hash; before that, a submission would be refused as missing
        // metadata.
        waitFor("metadata upload") { synchronized(backend) { (backend.devices.values.single().data["media"] as Map<*, *>?)?.containsKey(row.contentHash) == true } }
        val viewer = viewerWithPartners(1)
        viewer.choose()
        // prefill = true asks the form to keep the typed name and contact for the next form, which
        // is checked after the second choice.
        assertEquals(app.getString(R.string.mp_thanks), viewer.openForm().submit(prefill = true))
        val sent = PartnerRoutes.submissions.single()
        assertEquals(row.contentHash, sent.contentHash)
        // The submission carries the photo file's exact bytes, stored under its content hash.
        assertArrayEquals(File(row.path!!).readBytes(), sent.file)
        assertEquals(listOf("Ann Lee", "ann@example.com", "Taken at noon", true),
            listOf(sent.details["name"], sent.details["contact"], sent.details["details"], sent.details["userConsented"]))
        // The answer dialog's positive button also closes the form, which is why the form is null
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(viewer.form)
        // the next form starts filled in; the same photo to the same partner again: 409
        viewer.choose()
        val form = viewer.openForm()
        assertEquals("Ann Lee", form.findViewById<EditText>(R.id.name).text.toString())
        assertEquals("ann@example.com", form.findViewById<EditText>(R.id.emailPhone).text.toString())
        assertEquals(app.getString(R.string.mp_duplicate_title), form.submit())
    }

    @Test
    fun formChecksNameContactAndConsent() {
        installed()
        PartnerRoutes.partner(backend, "Daily News")
        seed()
        val viewer = viewerWithPartners(1)
        viewer.choose()
        val form = viewer.openForm()
        val upload = form.findViewById<Button>(R.id.upload)
        // leaving the empty name, then a contact that is neither a phone number nor an email
        form.findViewById<EditText>(R.id.name).requestFocus()
        form.type(R.id.emailPhone, "12-34")
        form.findViewById<EditText>(R.id.emailPhone).requestFocus()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.nameError).visibility)
        form.findViewById<EditText>(R.id.details).requestFocus()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.emailPhoneError).visibility)
        form.type(R.id.name, "Ann Lee")
        // A formatted phone number counts as a valid contact; once it is valid, the error is
        // hidden as INVISIBLE rather than GONE.
        form.type(R.id.emailPhone, "+1 (555) 123-4567")
        val consent = form.findViewById<CheckBox>(R.id.checkPrivacyPolicy)
        consent.isChecked = true
        assertTrue(upload.isEnabled)
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.emailPhoneError).visibility)
        // Consent alone toggles the upload button while the other fields stay valid.
        consent.isChecked = false
        assertFalse(upload.isEnabled)
    }

    @Test
    fun refusedSubmissionsShowTheirDialogs() {
        installed()
        val first = PartnerRoutes.partner(backend, "Daily News")
        PartnerRoutes.partner(backend, "Evening Post")
        seed()
        val viewer = viewerWithPartners(2)
        // One full attempt: choose the partner at index, submit, close the answer dialog, dismiss
        // the form if it is still open, and idle so the next choice starts clean.
        fun answer(index: Int) = viewer.run {
            choose(index)
            openForm().submit().also {
                ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
                form?.dismiss()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(app.getString(R.string.mp_thanks), answer(0))
        // the same item to the same partner again: 409
        assertEquals(app.getString(R.string.mp_duplicate_title), answer(0))
        // a partner the server no longer knows: 404
        PartnerRoutes.partners.removeIf { it != first }
        assertEquals(app.getString(R.string.mp_unrecoverable_title), answer(1))
        // an item whose metadata the server lacks: 403 "Metadata missing in db"
        synchronized(backend) { backend.devices.values.single().data.remove("media") }
        // Cleared so the size check below shows that the refused submission stored nothing.
        PartnerRoutes.submissions.clear()
        assertEquals(app.getString(R.string.mp_generic_error_title), answer(0))
        assertEquals(0, PartnerRoutes.submissions.size)
    }

    @Test
    fun consentLinkOpensThePartnersPrivacyPage() {
        installed()
        val partner = PartnerRoutes.partner(backend, "Daily News")
        seed()
        val viewer = viewerWithPartners(1)
        viewer.choose()
        val prompt = viewer.openForm().findViewById<TextView>(R.id.privacyPolicyReadPrompt)
        val text = prompt.text as Spanned
        // The prompt may hold several clickable spans; the link taken is the one covering exactly
        // the words "privacy policy".
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "privacy policy" }
        link.onClick(prompt)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(RaldaFenWebActivity::class.java.name, intent.component!!.className)
        // The link only recorded its intent; building the web activity from it checks the title,
        // the subtitle with the partner's name, and the loaded URL.
        val page = Robolectric.buildActivity(RaldaFenWebActivity::class.java, intent).setup().get()
        val toolbar = page.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(app.getString(R.string.privacy_policy), toolbar.title.toString())
        assertEquals("Daily News", toolbar.subtitle.toString())
        assertEquals(partner["privacyUrl"], shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
