/*
 * Tests the full-screen media viewer the way a user reaches it. Each test seeds files and upload
 * rows, taps a thumbnail in a real GalleryActivity, and builds the viewer from the intent that tap
 * queued. The viewer's list and pager then locate the current page fragment. Clicks on its
 * controls are checked against the database, the file system, dialogs, started intents and a
 * BackendStandIn server. Asynchronous work is awaited with idleUntil rather than fixed sleeps. The
 * tutorial test opens the viewer several times, because what the dialog shows depends on what
 * earlier openings showed.
 */
package com.lorberio.lorberioCapture.feature.dradetor

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import app.onboarding.TutorialDialog
import app.auth2.AuthTokenManager
import backend.BackendStandIn
import com.lorberio.lorberioCapture.installedAndOnline
import preferences.PreferenceStore
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.dradetor.PhotoDisplayFragment
import app.dradetor.VideoDisplayFragment
import app.gallery.GalleryAdapter
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import com.lorberio.lorberioCapture.idleUntil
import com.lorberio.lorberioCapture.io

@RunWith(AppTestRunner::class)
class DradeTorTest {
    /**
     * Cast to the app class because the backend test calls initialize on it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    /**
     * A getter rather than a stored value, so it reads whatever instance AppDatabase holds after
     * freshDatabase has reset it.
     */
    private val dao get() = AppDatabase.getInstance(app)!!.uploadDao()

    @Before
    fun freshDatabase() {
        // Runs before every test, so seeding never starts from the instance an earlier test left
        // in AppDatabase.instance.
        AppDatabase.instance = null
    }

    /** Photos a (newest), b, and video c, each a file and its mediaRecords row. */
    private fun seed() = listOf("a.jpg" to 1, "b.jpg" to 1, "c.mp4" to 3).mapIndexed { i, (name, type) ->
        val file = File(app.filesDir, name).apply { writeText(name); setLastModified(1_700_000_000_000 - i * 60_000L) }
        // The row copies the file's own timestamp. The files are a minute apart, newest first, and
        // position 0 is the single day heading, so the grid shows a at 1, b at 2 and c at 3. The
        // tests pass these positions to openFromGallery.
        io { dao.insert(ComplianceRecord(file.path, null, false, null, null, type, file.lastModified(), false)) }
        file
    }

    /**
     * Holds the controller of the latest viewer, so a test can drive that viewer's lifecycle after
     * openFromGallery returns; each call overwrites it.
     */
    private lateinit var controller: ActivityController<DradeTorActivity>

    /** The gallery's tap on grid position [position] (0 is the day heading), then the viewer it starts. */
    private fun openFromGallery(position: Int, items: Int = 3): DradeTorActivity {
        // Storage is granted first, so the gallery lists the seeded media instead of its
        // permission placeholder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid fills asynchronously, so the test waits for the row's view holder before
        // tapping; before that the lookup returns null.
        idleUntil("gallery row") { grid.findViewHolderForAdapterPosition(position) != null }
        (grid.findViewHolderForAdapterPosition(position) as GalleryAdapter.MediaViewHolder).thumbnail.performClick()
        // Robolectric does not launch the started activity. The test takes the queued intent and
        // builds the viewer from it, keeping the controller for lifecycle calls.
        val intent: Intent = shadowOf(app).nextStartedActivity
        val viewer = Robolectric.buildActivity(DradeTorActivity::class.java, intent).also { controller = it }.setup().get()
        // items counts the media entries the viewer loads, with headings excluded: 3 for seed, and
        // 1 in the backend test, which inserts a single row.
        idleUntil("pages") { viewer.list.size == items }
        return viewer
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id. This
     * therefore finds the current page's fragment, as long as the adapter's ids are the list
     * items' ids.
     */
    private fun DradeTorActivity.page() = supportFragmentManager.findFragmentByTag("f" + list[binding.pager.currentItem].id)

    @Test
    fun galleryTapShowsTheItemAndTapTogglesTheBarsAndCloseFinishes() {
        seed()
        val viewer = openFromGallery(2)
        // Grid position 2 is b, which becomes index 1 of the viewer list, so the pager opens on
        // the tapped item and not on the first.
        assertEquals("b.jpg", File(viewer.list[viewer.binding.pager.currentItem].path!!).name)
        idleUntil("photo page") { viewer.page()?.view != null }
        assertTrue(viewer.page() is PhotoDisplayFragment)
        val image = viewer.page()!!.requireView().findViewById<SubsamplingScaleImageView>(R.id.image)
        // The first tap hides the bars and starts the exit animation on the top bar; the second
        // tap brings them back.
        image.performClick()
        assertFalse(viewer.controlsVisible)
        assertSame(viewer.topExitAnim, viewer.binding.topBar.animation)
        image.performClick()
        assertTrue(viewer.controlsVisible)
        // Index 2 is the video c; passing false skips the smooth scroll, so the page is created
        // without animating.
        viewer.binding.pager.setCurrentItem(2, false)
        idleUntil("video page") { viewer.page()?.view != null }
        assertTrue(viewer.page() is VideoDisplayFragment)
        viewer.binding.closeButton.performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun videoPlayerOutlivesLeavingAndComingBackToTheApp() {
        seed()
        val viewer = openFromGallery(3)
        idleUntil("video page") { viewer.page()?.view != null }
        // The player is taken from the view so it can be compared with the one attached after the
        // lifecycle round trip.
        val player = (viewer.page()!!.requireView() as PlayerView).player as ExoPlayer
        // Leaving the app and coming back: pause, stop, restart and resume on the same activity
        // instance.
        controller.pause().stop().restart().resume()
        // a released player's playback thread ends
        player.playbackLooper.thread.join(1000)
        // join waits at most one second. A thread still alive after that means the player was not
        // released, and the next line checks that the same instance is still on the page.
        assertTrue(player.playbackLooper.thread.isAlive)
        assertSame(player, (viewer.page()!!.requireView() as PlayerView).player)
    }

    @Test
    fun orientationLockHoldsTheRotationThenRestores() {
        seed()
        val viewer = openFromGallery(1)
        // The test starts from a sensor request so the restore step has a distinct value to return
        // to.
        viewer.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        // Android marks an activity's context as one with a display (ContextImpl CONTEXT_TYPE_ACTIVITY); Robolectric's is not.
        ReflectionHelpers.setField(viewer.baseContext, "mContextType", 2)
        // The button locks to portrait at once. The lock is temporary: the test then waits until
        // the activity puts the earlier sensor request back.
        viewer.binding.orientationButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.requestedOrientation)
        idleUntil("restored") { viewer.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR }
    }

    @Test
    fun deleteAfterConfirmRemovesFileAndRowAndMovesBack() {
        val files = seed()
        val viewer = openFromGallery(2)
        // Grid position 2 opens b, the middle of the three items.
        viewer.binding.deleteButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        // All rows are read through io, as every DAO access in these tests is; the names left, in
        // DAO order, must be a and then c.
        idleUntil("row deleted") { io { dao.all }.map { File(it.path!!).name } == listOf("a.jpg", "c.mp4") }
        assertFalse(files[1].exists())
        // After index 1 is deleted, the pager settles on index 0, the previous item, and the
        // viewer stays open.
        idleUntil("pager on the previous item") { viewer.list.size == 2 && viewer.binding.pager.currentItem == 0 }
        assertFalse(viewer.isFinishing)
    }

    private fun DradeTorActivity.tutorial(): TutorialDialog? {
        // Idling the main looper first lets a pending show or dismiss of the dialog fragment
        // finish before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag("tutorial") as TutorialDialog?
    }

    @Test
    fun tutorialShowsOnFirstOpenWithThePagesOfTheItemKindOnce() {
        seed()
        val viewer = openFromGallery(3)
        // The first opening of a video shows the tutorial with the two video pages.
        val video = viewer.tutorial()!!
        assertEquals(listOf(TutorialDialog.Page.MP, TutorialDialog.Page.SS), video.pagesConfig)
        val pager = video.binding!!.viewPager
        // forward and back move the dialog's pager one page at a time.
        video.binding!!.forward.performClick()
        assertEquals(1, pager.currentItem)
        video.binding!!.back.performClick()
        assertEquals(0, pager.currentItem)
        // Two forwards from page 0: the first reaches the last video page and the second closes
        // the dialog.
        video.binding!!.forward.performClick()
        video.binding!!.forward.performClick()
        assertEquals(null, viewer.tutorial())
        // A second video opening shows no tutorial, because both video pages were already seen.
        assertEquals(null, openFromGallery(3).tutorial())
        // A photo adds the CAI page: only that one is left, and its button finishes.
        val photo = openFromGallery(1).tutorial()!!
        assertEquals(listOf(TutorialDialog.Page.CAI), photo.pagesConfig)
        photo.binding!!.confirm.performClick()
        // Once the CAI page is confirmed, no page is left for a photo either.
        assertEquals(null, openFromGallery(2).tutorial())
    }

    /** The device's MediaStore (stand-in): every image is a JPEG titled IMG_1. */
    class MediaStoreStandIn : ContentProvider() {
        /**
         * Creation always succeeds; the provider keeps no state.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Returns a one-row cursor with only the title column, whatever is asked. Any lookup
         * therefore yields IMG_1, which the acquire request must carry as its filename.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.TITLE)).apply { addRow(arrayOf("IMG_1")) }
        /**
         * Writes change nothing: insert returns no URI, and update and delete report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Null while no dialog is showing, so the idleUntil checks keep polling until the wanted alert
     * is on screen.
     */
    private fun latestDialogTitle() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.title)?.text?.toString()

    @Test
    fun caiButtonCreatesTheFileThroughTheBackendSharesItAndTellsWhenItIsGone() {
        // The server is stopped in finally, so a failed assertion does not leave it running into
        // later tests.
        val backend = BackendStandIn.start()
        try {
            installedAndOnline(app)
            PreferenceStore.getInstance(app).putString("lorberio_sdk_version", "1.15.1")
            app.initialize()
            // Authenticates against BackendStandIn before any request is made; the empty callback
            // ignores the result.
            io { AuthTokenManager.authenticate(app) {} }
            // The single registered device reports hash h-1 as captured; the row inserted below
            // carries the same hash.
            backend.devices.values.single().data["media"] = mapOf("h-1" to mapOf("lorberioCaptured" to true))
            // A photo in the MediaStore, eligible for a local CAI file.
            val photo = File(app.filesDir, "photo.jpg").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", this) }
            Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
            val uri = Uri.parse("content://media/external/images/media/1")
            // The shadow resolver serves this URI's stream from the photo file, because the
            // provider itself defines no openFile.
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
            // The row's path is the content URI string itself, not a file path, and its hash is
            // h-1.
            io { dao.insert(ComplianceRecord(uri.toString(), "h-1", false, null, null, 1, 1_700_000_000_000, true)) }
            val cloud = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.dropbox.android"; name = "com.dropbox.Share" } }
            val other = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "com.example.Share" } }
            listOf(cloud, other).forEach { shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/*"), it) }

            val viewer = openFromGallery(1, items = 1)
            // The viewer must finish its local copy of the content URI before the CAI button is
            // pressed.
            idleUntil("local copy") { viewer.file != null }
            viewer.binding.caiButton.performClick()
            idleUntil("created alert") { latestDialogTitle() == app.getString(R.string.alert_title_cai_creation_complete) }
            // single fails if the acquire endpoint was called zero times or more than once.
            val request = backend.requests.single { it.path == "/v2/cai/acquire" }
            assertTrue(request.text.contains("\"contentHash\":\"h-1\"") && request.text.contains("\"filename\":\"IMG_1\""))
            val cai = File(File(app.filesDir, "cai"), "h-1.jpg")
            val bytes = cai.readBytes()
            // The local JPEG with the XMP (APP1) and the backend's JUMBF claim (APP11) after SOI.
            assertEquals(listOf(0xFF, 0xD8, 0xFF, 0xE1), bytes.take(4).map { it.toInt() and 0xFF })
            // ISO-8859-1 maps every byte to one char. Searching the decoded string therefore finds
            // the claim's ASCII identifier, built from the device key and the hash, anywhere in
            // the binary file.
            assertTrue(String(bytes, Charsets.ISO_8859_1).contains("lorberio:${backend.devices.keys.single()}:h-1"))

            // Confirming the completion alert starts the share flow.
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // EXTRA_INTENT holds the ACTION_SEND intent that the chooser wraps.
            @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("com.dropbox.android", share.`package`)
            // The read grant lets the receiving app open the FileProvider URI.
            assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            @Suppress("DEPRECATION") val shared = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The file at filesDir/cai/h-1.jpg is exposed under the provider's files root.
            assertEquals("content://com.lorberio.lorberioCapture.fileprovider/files/cai/h-1.jpg", shared.toString())
            // An empty EXTRA_INITIAL_INTENTS array means no other target is pinned at the top of
            // the chooser.
            assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)

            // The file is gone: the second press says so, and its confirm creates it again.
            cai.delete()
            viewer.binding.caiButton.performClick()
            idleUntil("missing alert") { latestDialogTitle() == app.getString(R.string.alert_title_cai_created_missing) }
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
            idleUntil("created again") { latestDialogTitle() == app.getString(R.string.alert_title_cai_creation_complete) }
            assertTrue(cai.exists())
            // Exactly two acquire calls: recreating the missing file went back to the backend a
            // second time.
            assertEquals(2, backend.requests.count { it.path == "/v2/cai/acquire" })
        } finally {
            backend.stop()
        }
    }
}
