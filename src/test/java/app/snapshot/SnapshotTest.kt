/*
 * Drives the snapshot sheet end to end under Robolectric against BackendStandIn. Each test seeds
 * the backend's device data with uploaded(), inserts the photo's row and opens the sheet through
 * the gallery and the viewer with openSheet(). It then taps rows and buttons and checks the
 * sheet's views, its dialogs, the intents it starts and what the backend stored. start() resets
 * the database singleton, starts a new backend and authenticates before every test, and stop()
 * shuts the backend down afterwards, so each test begins with an empty server and database.
 * Expected choice ids come from choice(), which uploaded() also uses, so a stored locationId can
 * be compared with a level by value.
 */
package app.snapshot

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import app.gallery.GalleryAdapter
import backend.BackendStandIn
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import com.lorberio.lorberioCapture.installedAndOnline
import maps.standin.MapFragmentStandIn
import org.junit.After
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
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import com.lorberio.lorberioCapture.idleUntil
import com.lorberio.lorberioCapture.io
import com.lorberio.lorberioCapture.waitFor

/** The snapshot sheet, opened as the user does: gallery → viewer → snapshot button. */
@RunWith(AppTestRunner::class)
class SnapshotTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    /**
     * Looked up on each use rather than cached, so it follows whatever instance
     * AppDatabase.getInstance returns after start() clears AppDatabase.instance; the !! fails the
     * test on a null database.
     */
    private val dao get() = AppDatabase.getInstance(app)!!.uploadDao()
    private lateinit var backend: BackendStandIn
    /**
     * single() throws unless the backend holds exactly one device, so every helper reads and
     * writes the data of that one device.
     */
    private val device get() = backend.devices.values.single()
    private val hash = "h-1"
    /**
     * A name-based (MD5, version 3) UUID of "h-1/<kind>/<level>", so the same kind and level
     * always give the same id; for example choice("location", "ROAD") is both what uploaded()
     * stores as locationId and what the road-level checks compare against.
     */
    private fun choice(kind: String, level: String) = UUID.nameUUIDFromBytes("$hash/$kind/$level".toByteArray())

    @Before
    fun start() {
        // Cleared before the app initializes, so the database is built again for this test instead
        // of being carried over from the one before.
        AppDatabase.instance = null
        backend = BackendStandIn.start()
        installedAndOnline(app)
        // Written before initialize() so the app starts with this SDK version already stored.
        PreferenceStore.getInstance(app).putString("lorberio_sdk_version", "1.15.1")
        app.initialize()
        // Authenticates on the io helper before any sheet opens; the opening test checks the
        // fetch's Authorization header against the token obtained here.
        io { AuthTokenManager.authenticate(app) {} }
    }

    @After
    fun stop() = backend.stop()

    /** The photo's metadata as uploaded (position, capture time) on the backend, and its snapshot if [snapshot]. */
    private fun uploaded(captured: Boolean = true, snapshot: Boolean = false) {
        // Replaces the whole media map with one entry keyed by the hash, holding the captured
        // flag, the GPS position and the capture timestamp; the opening test expects the location
        // text "Near 51.51, -0.13" from this position.
        device.data["media"] = mapOf(hash to mapOf("contentHash" to hash, "lorberioCaptured" to captured,
            "gps" to mapOf("lat" to 51.507351, "lon" to -0.127758), "basicMediaFileData" to mapOf("timestamp" to "2023-11-14T22:13:20.000Z")))
        // Added only on request, with a road-level location id and a date-level time id, so
        // opening the sheet finds an existing snapshot at those levels.
        if (snapshot) device.data["snapshots"] = mapOf(hash to mapOf("id" to SNAPSHOT, "locationId" to choice("location", "ROAD").toString(),
            "timestampId" to choice("time", "DATE").toString(), "shortLink" to "https://snapshots.verify.example/$SNAPSHOT"))
    }

    /** The photo's row (a real JPEG), then gallery → viewer → snapshot button; the sheet once its first answers are in. */
    private fun openSheet(permitted: Boolean = true, snapshot: Boolean = false): SnapshotFragment? {
        // The file is named "true.jpg" or "false.jpg", so two calls in one test write separate
        // files and a later test can delete the permitted photo by name; the content is a blank
        // 400x300 JPEG written with ImageIO.
        val photo = File(app.filesDir, "$permitted.jpg").apply { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", this) }
        // The two permission cases get different modification times, which the row then copies
        // from the file.
        photo.setLastModified(if (permitted) 1_700_000_000_000 else 1_600_000_000_000)
        // snapshotId is set on the row only when it should already know of the snapshot; the
        // conflict test depends on a row without one while the server has one.
        io { dao.insert(ComplianceRecord(photo.path, hash, false, permitted, if (snapshot) SNAPSHOT else null, 1, photo.lastModified(), false)) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the grid has bound a holder at position 1, the one cast to MediaViewHolder
        // and clicked next.
        idleUntil("gallery row") { grid.findViewHolderForAdapterPosition(1) != null }
        (grid.findViewHolderForAdapterPosition(1) as GalleryAdapter.MediaViewHolder).thumbnail.performClick()
        // The click only records the viewer intent; the viewer activity is built here from the
        // intent the gallery started.
        val viewer = Robolectric.buildActivity(DradeTorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleUntil("viewer page") { viewer.list.isNotEmpty() }
        viewer.findViewById<View>(R.id.snapshotButton).performClick()
        // Runs the main looper so the fragment transaction started by the button completes before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // A null result is how the unpermitted case shows: no OVERLAY fragment means no sheet.
        val sheet = viewer.supportFragmentManager.findFragmentByTag("OVERLAY") as SnapshotFragment? ?: return null
        // both first answers in: the progress dialog is gone (an alert may show)
        idleUntil("first answers") { backend.requests.count { it.path.startsWith("/v1/snapshots") } >= 2 && (ShadowDialog.getLatestDialog()?.isShowing != true || dialogTitle() != null) }
        return sheet
    }

    /**
     * The cast is unchecked: a missing map fragment fails the test with an exception rather than
     * returning null.
     */
    private val SnapshotFragment.map get() = childFragmentManager.findFragmentByTag("mapFragment") as MapFragmentStandIn
    private fun SnapshotFragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()
    /**
     * Null unless the latest dialog is showing and has a title view, so tests can wait for a
     * particular alert by its title text.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.title)?.text?.toString()
    /**
     * Unlike dialogTitle() it does not check that the dialog is showing, so call it only after a
     * title check has seen the dialog.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id).performClick()

    /** The chooser the sheet started, and the share intent in it. */
    private fun shared(): Intent {
        var chooser: Intent? = null
        // The found intent is kept across polls because nextStartedActivity removes each intent as
        // it returns it.
        idleUntil("chooser") { chooser = chooser ?: shadowOf(app).nextStartedActivity; chooser != null }
        // The sheet wraps its share intent in a chooser; the inner intent travels as EXTRA_INTENT
        // and is the one the tests inspect.
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION") return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /**
     * The exact location with the middle time level, chosen by the share tests before tapping a
     * share button; the created snapshot then stores choice("location", "EXACT").
     */
    private fun SnapshotFragment.chooseExactPlaceAndDate() {
        tap(R.id.locationMaxPrecision)
        tap(R.id.timeMidPrecision)
    }

    /**
     * Reads under the backend's own lock, the same one the removed-photo test holds to keep the
     * backend from answering; null when there is no snapshots map or no entry for the hash.
     */
    private fun storedSnapshot() = synchronized(backend) { device.data["snapshots"] as Map<*, *>? }?.get(hash) as Map<*, *>?

    @Test
    fun openingShowsTheExistingSnapshotItsChoicesAndTheMapOfItsLocation() {
        uploaded(snapshot = true)
        // The unpermitted open must yield no sheet before the permitted one is opened with the
        // snapshot id on its row.
        assertNull("not permitted: no sheet", openSheet(permitted = false))
        val sheet = openSheet(snapshot = true)!!
        // Zoom 12 is what the map shows for the stored road level; the exact level shows 16 in the
        // next test.
        idleUntil("road level on the map") { sheet.map.zoom == 12f }
        val binding = sheet.binding
        assertEquals("Near 51.51, -0.13", sheet.requireView().findViewById<TextView>(R.id.locationBody).text.toString())
        assertEquals("Tuesday 14 November 2023", sheet.requireView().findViewById<TextView>(R.id.timeBody).text.toString())
        // The map is centred on 51.507351 rounded to two places, the same 51.51 the location text
        // shows, within 1e-4.
        assertEquals(51.51, sheet.map.target!!.latitude, 1e-4)
        assertEquals(View.VISIBLE, binding.areaView.visibility)
        assertEquals(View.VISIBLE, binding.remove.visibility)
        assertFalse("nothing to update yet", binding.update.isEnabled)
        // The request to exactly /v1/snapshots, not the granularities one, must carry the header
        // built from the token start() obtained.
        val fetch = backend.requests.first { it.path == "/v1/snapshots" }
        assertEquals(AuthTokenHelper.getAuthorizationHeader(app), fetch.headers["Authorization"]!!.single())
    }

    @Test
    fun choosingTimeAndLocationEnablesSharingAndMovesTheMap() {
        uploaded()
        val sheet = openSheet()!!
        // Share stays disabled until both a location level and a time level are chosen.
        assertFalse(sheet.binding.share.isEnabled)
        sheet.tap(R.id.locationMaxPrecision)
        idleUntil("exact level on the map") { sheet.map.zoom == 16f }
        assertEquals(View.VISIBLE, sheet.binding.pinView.visibility)
        assertFalse("no time chosen yet", sheet.binding.share.isEnabled)
        sheet.tap(R.id.timeMinPrecision)
        // The lowest time level shows only the year of the capture timestamp.
        assertEquals("2023", sheet.requireView().findViewById<TextView>(R.id.timeBody).text.toString())
        assertTrue(sheet.binding.share.isEnabled && sheet.binding.shareImage.isEnabled && sheet.binding.shareQR!!.isEnabled)
        // another level: only its row stays checked
        sheet.tap(R.id.locationMinPrecision)
        sheet.tap(R.id.timeMidPrecision)
        val checked = listOf(R.id.locationMaxPrecision, R.id.locationMinPrecision, R.id.timeMidPrecision, R.id.timeMinPrecision)
        // After tapping the min location row and the mid time row, only those two are checked, and
        // the earlier max location and min time rows are cleared.
        assertEquals(listOf(false, true, true, false), checked.map { sheet.requireView().findViewById<CheckedTextView>(it).isChecked })
    }

    @Test
    fun shareCreatesTheSnapshotAndSharesItsLink() {
        uploaded()
        val sheet = openSheet()!!
        sheet.chooseExactPlaceAndDate()
        sheet.tap(R.id.share)
        // The shared text must be the short link of the snapshot just created, compared below with
        // the id the backend stored.
        val text = shared().getStringExtra(Intent.EXTRA_TEXT)!!
        val stored = storedSnapshot()!!
        assertEquals("https://snapshots.verify.example/${stored["id"]}", text)
        assertEquals(choice("location", "EXACT").toString(), stored["locationId"])
        // The row's snapshotId is written asynchronously, hence the wait; getById(1) expects the
        // row from openSheet to be the first inserted.
        idleUntil("row marked") { io { dao.getById(1) }.snapshotId == stored["id"] }
        // One completed share counts once in limited_run_storage; the fifth-share test starts this
        // counter at 5.
        assertEquals(1, app.getSharedPreferences("limited_run_storage", 0).getInt("snapshot_completion", 0))
    }

    @Test
    fun shareQrSendsTheCodeImageThroughTheFileProvider() {
        uploaded()
        val sheet = openSheet()!!
        sheet.chooseExactPlaceAndDate()
        sheet.tap(R.id.shareQR)
        val share = shared()
        @Suppress("DEPRECATION") val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Shared through the FileProvider under cache/shared, named after the snapshot id with a
        // -QR suffix.
        assertEquals("content://com.lorberio.lorberioCapture.fileprovider/cache/shared/${storedSnapshot()!!["id"]}-QR.jpg", uri.toString())
        assertEquals("image/jpeg", share.type)
        // The file behind the uri must exist and not be empty.
        assertTrue(File(File(app.cacheDir, "shared"), "${storedSnapshot()!!["id"]}-QR.jpg").length() > 0)
    }

    @Test
    fun shareImageSendsTheWatermarkedPhoto() {
        uploaded()
        val sheet = openSheet()!!
        sheet.chooseExactPlaceAndDate()
        sheet.tap(R.id.shareImage)
        @Suppress("DEPRECATION") val uri = shared().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val id = storedSnapshot()!!["id"]
        assertEquals("content://com.lorberio.lorberioCapture.fileprovider/cache/shared/$id.jpg", uri.toString())
        // Read back from cacheDir/shared/<id>.jpg, the file the uri points at.
        val image = ImageIO.read(File(File(app.cacheDir, "shared"), "$id.jpg"))
        // the photo decoded at half size, drawn on and written as the shared JPEG
        assertEquals(200 to 150, image.width to image.height)
        // The progress dialog must be closed once the share is done; watermarking() finds it by
        // its message.
        idleUntil("progress closed") { watermarking()?.isShowing == false }
    }

    /** The watermarking progress dialog, once shown. */
    private fun watermarking() = ShadowDialog.getShownDialogs().lastOrNull {
        it.findViewById<TextView>(R.id.message)?.text?.toString() == app.getString(R.string.snapshot_watermarking)
    }

    @Test
    fun shareImageOfAPhotoRemovedMeanwhileClosesItsProgressWithoutACrash() {
        uploaded()
        val sheet = openSheet()!!
        sheet.chooseExactPlaceAndDate()
        // Uncaught exceptions from any thread are collected instead of ending the run; the earlier
        // handler comes back in finally so later tests are unaffected.
        val crashes = CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // the backend holds its answer while the photo is removed
            synchronized(backend) {
                sheet.tap(R.id.shareImage)
                // Waits until the POST has reached the backend, so the photo is deleted after the
                // share has started and before its answer arrives.
                waitFor("snapshot sent") { backend.requests.any { it.method == "POST" && it.path == "/v1/snapshots" } }
                // true.jpg is the permitted photo openSheet() wrote.
                File(app.filesDir, "true.jpg").delete()
            }
            // The backend answers once the lock is released, and the share then runs against the
            // missing file.
            idleUntil("progress closed") { watermarking()?.isShowing == false }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // An empty list means no thread threw while the share ran without its photo.
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun updateStoresTheNewChoiceAndRemoveDeletesTheSnapshot() {
        uploaded(snapshot = true)
        val sheet = openSheet(snapshot = true)!!
        // its fetched choices applied (road level), not only the choices list answered
        idleUntil("snapshot shown") { sheet.binding.remove.visibility == View.VISIBLE && sheet.map.zoom == 12f }
        // Choosing a location level other than the stored road level is what enables update.
        sheet.tap(R.id.locationMinPrecision)
        assertTrue(sheet.binding.update.isEnabled)
        sheet.tap(R.id.update)
        // The min-precision location row stands for the REGION level, by this expected id.
        idleUntil("region stored") { storedSnapshot()!!["locationId"] == choice("location", "REGION").toString() }
        // Update turns disabled again once the stored choice matches the one shown.
        idleUntil("update done") { !sheet.binding.update.isEnabled }

        sheet.tap(R.id.remove)
        idleUntil("deleted") { storedSnapshot() == null }
        // The delete must carry the device's instanceId in its X-secret header.
        assertEquals(device.instanceId, backend.requests.single { it.method == "DELETE" }.headers["X-secret"]!!.single())
        // After deletion remove is INVISIBLE, not GONE, and the share prompt returns.
        idleUntil("share prompt again") { sheet.binding.sharePrompt.visibility == View.VISIBLE && sheet.binding.remove.visibility == View.INVISIBLE }
        idleUntil("row cleared") { io { dao.getById(1) }.snapshotId == null }
    }

    @Test
    fun failedFetchOffersRetryThatLoadsTheSheet() {
        // uploaded() has not been called, so the backend has no media for the hash when the first
        // fetch runs.
        val sheet = openSheet()!!
        idleUntil("error dialog") { dialogTitle() == app.getString(R.string.snapshot_error_unexpected_title) }
        // Dismissing the error alert leaves the sheet in its error state with the refresh button.
        dialogButton(R.id.positive)
        // the snapshot's and the choices' answers may come in either order
        idleUntil("error state with retry") { sheet.binding.refresh.visibility == View.VISIBLE && sheet.binding.errorMessage.visibility == View.VISIBLE }
        // Backend data is added only now, so the retry's fetch succeeds where the first one did
        // not.
        uploaded()
        sheet.tap(R.id.refresh)
        idleUntil("controls") { sheet.binding.share.visibility == View.VISIBLE && sheet.binding.refresh.visibility == View.INVISIBLE }
    }

    @Test
    fun fifthSharePromptsForTheUniqueCodeAndSharingAnywayGoesOn() {
        uploaded()
        // commit() writes synchronously, so the counter is 5 before the sheet reads it and this
        // share is the one that prompts.
        app.getSharedPreferences("limited_run_storage", 0).edit().putInt("snapshot_completion", 5).commit()
        val sheet = openSheet()!!
        sheet.chooseExactPlaceAndDate()
        sheet.tap(R.id.share)
        // The prompt comes before any request, so nothing is stored yet.
        assertEquals(app.getString(R.string.unique_code_reprompt), dialogTitle())
        assertNull("nothing created before the answer", storedSnapshot())
        // The negative button means share anyway: the snapshot is created and its link shared, and
        // the prompt is marked done.
        dialogButton(R.id.negative)
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://snapshots.verify.example/"))
        assertTrue(app.getSharedPreferences("limited_run_storage", 0).getBoolean("snapshot_completion_completed", false))
    }

    @Test
    fun conflictAndNotAllowedAnswersShowTheirDialogs() {
        uploaded(snapshot = true)
        val sheet = openSheet()!!
        // The row knew of no snapshot, the server has one: creating again is a conflict.
        sheet.chooseExactPlaceAndDate()
        sheet.tap(R.id.share)
        idleUntil("conflict") { dialogTitle() == app.getString(R.string.snapshot_error_conflict_title) }
        dialogButton(R.id.positive)
        // After the conflict alert the choices are requested a second time and the sheet resets:
        // share disabled and the location text back to the choose prompt.
        idleUntil("choices fetched again") {
            backend.requests.count { it.path.startsWith("/v1/snapshots/granularities") } == 2 && ShadowDialog.getLatestDialog()?.isShowing != true
        }
        assertFalse(sheet.binding.share.isEnabled)
        assertEquals(app.getString(R.string.choose_below), sheet.requireView().findViewById<TextView>(R.id.locationBody).text.toString())

        // The content is no longer allowed a snapshot.
        device.data.remove("snapshots")
        // With the earlier snapshot removed just above, the media is stored again with
        // lorberioCaptured false, so the next create is refused as not allowed instead of as a
        // conflict.
        uploaded(captured = false)
        sheet.chooseExactPlaceAndDate()
        sheet.tap(R.id.share)
        idleUntil("not allowed") { dialogTitle() == app.getString(R.string.snapshot_error_title) }
        dialogButton(R.id.positive)
        // That alert's button closes the sheet; the check passes whether the fragment is still
        // being removed or already detached.
        idleUntil("sheet closed") { sheet.isRemoving || !sheet.isAdded }
    }

    private companion object {
        /**
         * The snapshot id shared by the backend data and the row in the existing-snapshot tests.
         */
        const val SNAPSHOT = "0f8fad5b-d9cb-469f-a165-70867728950e"
    }
}
