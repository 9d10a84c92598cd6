/*
 * Exercises the gallery screen end to end under Robolectric. Helpers write real files in the app's
 * files directory with matching upload rows, launch GalleryActivity, and wait on its RecyclerView
 * until the expected entries are bound. The grid puts a day heading before each day's media,
 * newest first, so positions mix headings and media and each test picks its positions by that
 * layout. Tests cover the grid contents, empty and permission placeholders, tab switching, the
 * camera button's permission flow, multi-select delete including one that outlives the activity,
 * the resume-time sync of rows with files, and ownership badges fetched from a BackendStandIn
 * server.
 */
package com.lorberio.lorberioCapture.feature.gallery

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.gallery.GalleryAdapter
import app.gallery.GalleryItem
import checksums.Checksums
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import com.lorberio.lorberioCapture.feature.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.Preferences
import preferences.PreferenceStore
import android.content.pm.Signature
import android.content.pm.SigningInfo
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import backend.BackendStandIn
import java.util.UUID
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import com.lorberio.lorberioCapture.idleUntil
import com.lorberio.lorberioCapture.io

@RunWith(AppTestRunner::class)
class GalleryTest {
    /**
     * A getter, so each test reads the application Robolectric built for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    /**
     * Evaluated on each use, so it follows the instance AppDatabase holds after freshDatabase.
     */
    private val dao get() = AppDatabase.getInstance(app)!!.uploadDao()

    @Before
    fun freshDatabase() {
        // Runs before every test, clearing the instance an earlier test left behind.
        AppDatabase.instance = null
    }

    /** Room refuses the main (test) thread. */

    private fun time(day: Int, hour: Int) = Calendar.getInstance().apply { set(2026, Calendar.MARCH, day, hour, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    /** A file in the app's files dir and its mediaRecords row (dateModified = the file's, so onResume does not re-hash it). */
    private fun media(name: String, type: Int, time: Long, hash: String? = null, processing: Boolean = false): File {
        // The content is the file name, so every file differs. The modification time is set
        // explicitly because rows take their date from it, and the grid groups and orders by that
        // date.
        val file = File(app.filesDir, name).apply { writeText(name); setLastModified(time) }
        // The row reads lastModified back from the file rather than using time, so the row and the
        // file agree even if the file system stores the value differently.
        io { dao.insert(ComplianceRecord(file.path, hash, processing, null, null, type, file.lastModified(), false)) }
        return file
    }

    /** Two photos and a video on two days. */
    private fun seed() = listOf(media("a.jpg", 1, time(2, 10)), media("b.jpg", 1, time(2, 9)), media("c.mp4", 3, time(1, 12)))

    /**
     * Storage and camera are granted together; tests that want the denied states simply skip this
     * call.
     */
    private fun grantAll() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    private fun GalleryActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * A nullable cast, so this is null until the list has an adapter, which launch treats as a
     * count of -1.
     */
    private fun GalleryActivity.adapter() = list()?.adapter as GalleryAdapter?

    private lateinit var controller: ActivityController<GalleryActivity>

    private fun launch(items: Int = 0): GalleryActivity {
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).also { controller = it }.setup().get()
        // The condition parses as (count >= items && holder at items - 1) || items == 0. With
        // items 5 and five entries, position 4 must also be bound. With the default 0, the
        // trailing check ends the wait as soon as it is evaluated.
        idleUntil("list shown") { (activity.adapter()?.itemCount ?: -1) >= items && activity.list().findViewHolderForAdapterPosition(items - 1) != null || items == 0 }
        return activity
    }

    private fun GalleryActivity.thumb(position: Int): GalleryAdapter.MediaViewHolder {
        // Rows that are off-screen or not yet bound give null, so the helper waits before casting.
        idleUntil("row $position laid out") { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position) as GalleryAdapter.MediaViewHolder
    }

    @Test
    fun originalsGridShowsDayHeadingsThumbnailsVideoMarksAndProcessing() {
        grantAll()
        seed()
        // d is the oldest item on day 1 and is still processing, so it sits last, at position 5.
        media("d.jpg", 1, time(1, 8), processing = true)
        val activity = launch(6)
        val items = activity.adapter()!!.items
        // Headings sit at 0 and 3: day 2 comes first, with a before b, then day 1 with c and d.
        assertEquals(listOf(true, false, false, true, false, false), items.map { it.isHeading })
        assertEquals(listOf("a.jpg", "b.jpg"), items.subList(1, 3).map { File(it.media!!.path!!).name })
        // The two headings carry different titles, one per day.
        assertNotEquals(items[0].title, items[3].title)
        assertEquals(View.GONE, activity.thumb(1).videoIndicator.visibility)
        // Position 1 is the photo a and shows no video mark; position 4 is the video c.
        assertEquals(View.VISIBLE, activity.thumb(4).videoIndicator.visibility)
        // Position 5 is the processing photo d.
        assertEquals(View.VISIBLE, activity.thumb(5).processingText.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyPlaceholder).visibility)
    }

    @Test
    fun emptyStatesAndTheirButtons() {
        // Without grantAll, the gallery shows its storage placeholder.
        val denied = launch()
        idleUntil("storage placeholder") { denied.findViewById<View>(R.id.permissionPlaceholder).visibility == View.VISIBLE }
        denied.findViewById<Button>(R.id.settingsButton).performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The intent's data is a package URI whose scheme-specific part is the package name.
        assertEquals(app.packageName, settings.data!!.schemeSpecificPart)

        grantAll()
        // After granting, a second launch with no rows shows the empty placeholder instead.
        val empty = launch()
        idleUntil("empty placeholder") { empty.findViewById<View>(R.id.emptyPlaceholder).visibility == View.VISIBLE }
        empty.findViewById<Button>(R.id.captureButton).performClick()
        assertEquals(CaptureActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun tabsSwitchOriginalsAndCaiAndReselectScrollsToTop() {
        grantAll()
        seed()
        io {
            val db = AppDatabase.getInstance(app)!!.openHelper.writableDatabase
            // Forty rows go in through the raw writable database, all on day 3 and one millisecond
            // apart. That gives one heading plus 40 items, hence 41 entries in the CAI tab.
            repeat(40) { db.execSQL("INSERT INTO caiFiles (path, contentHash, type, dateModified) VALUES (?, ?, 1, ?)", arrayOf<Any>("/cai$it.jpg", "h$it", time(3, 1) + it)) }
        }
        // The originals tab still holds seed's five entries: two headings and three media.
        val activity = launch(5)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        nav.selectedItemId = R.id.navigationCai
        idleUntil("CAI list") { activity.supportFragmentManager.findFragmentByTag("cai") != null && activity.adapter()?.itemCount == 41 }
        // Scrolling to the last entry moves the first visible position off 0.
        activity.list().scrollToPosition(40)
        val grid = activity.list().layoutManager as GridLayoutManager
        idleUntil("scrolled") { grid.findFirstVisibleItemPosition() > 0 }
        // Selecting the tab that is already selected is a reselect, which must scroll the list
        // back to the top.
        nav.selectedItemId = R.id.navigationCai
        idleUntil("back at the top") { grid.findFirstVisibleItemPosition() == 0 }
        // Switching back swaps in the originals fragment with its five entries.
        nav.selectedItemId = R.id.navigationOriginals
        idleUntil("originals list") { activity.supportFragmentManager.findFragmentByTag("originals") != null && activity.adapter()?.itemCount == 5 }
    }

    @Test
    fun cameraFabAndSettingsMenu() {
        // With no grants, the first FAB tap requests permissions instead of opening the camera.
        val activity = launch()
        val fab = activity.findViewById<FloatingActionButton>(R.id.cameraFab)
        fab.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The gallery's request must use code 3 and include CAMERA.
        assertEquals(3, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Once a rationale is allowed for CAMERA, a tap sends the user to the consent screen
        // instead of asking again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        fab.performClick()
        assertEquals(PermissionsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        grantAll()
        // With every permission granted, the FAB goes straight to capture.
        fab.performClick()
        assertEquals(CaptureActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        shadowOf(activity).clickMenuItem(R.id.settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun longPressSelectsThenTapsAndDeleteAfterConfirm() {
        grantAll()
        val files = seed()
        val activity = launch(5)
        val fab = activity.findViewById<FloatingActionButton>(R.id.cameraFab)
        // performLongClick returns true only when the long click was handled, which here starts
        // action mode with item a selected.
        assertTrue(activity.thumb(1).thumbnail.performLongClick())
        assertNotNull(activity.actionMode)
        // During selection a tap adds to it: two ids are selected and no viewer is started.
        activity.thumb(4).thumbnail.performClick()
        assertEquals(2, activity.adapter()!!.selectedIds.size)
        // The FAB hides while items are selected; idleUntil allows for an animated hide.
        idleUntil("fab hidden") { fab.visibility != View.VISIBLE }
        assertNull(shadowOf(app).nextStartedActivity)

        // Runs the delete action as if its menu item were tapped; a confirm dialog follows.
        activity.actionMode!!.menu.performIdentifierAction(R.id.actionDelete, 0)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        // Confirming ends action mode at once, before the deletion has finished.
        assertNull(activity.actionMode)
        // Positions 1 and 4 were a and c, so only b stays in the DAO and on disk.
        idleUntil("rows deleted") { io { dao.all }.map { File(it.path!!).name } == listOf("b.jpg") }
        assertFalse(files[0].exists() || files[2].exists())
        assertTrue(files[1].exists())
        // Once the selection is gone, the FAB returns and the adapter's selection is empty.
        idleUntil("fab shown") { fab.visibility == View.VISIBLE }
        assertTrue(activity.adapter()!!.selectedIds.isEmpty())
    }

    /** The device's MediaStore (stand-in): every item is there; a deletion ends when [left] is counted down. */
    class SlowMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns._ID)).apply { addRow(arrayOf(1)) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Reports one deleted row, but blocks the calling thread until the latch is released.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 1.also { left.await() }
        /**
         * The latch lives in the companion and starts at one, so a single countDown releases every
         * waiting delete.
         */
        companion object { val left = CountDownLatch(1) }
    }

    @Test
    fun deleteGoesOnWhenTheUserLeavesTheScreenMeanwhile() {
        grantAll()
        Robolectric.setupContentProvider(SlowMediaStore::class.java, "media")
        // This content URI row, dated day 3, is newer than a.jpg on day 2. The grid is heading,
        // URI item, heading, a: four entries, with media at 1 and 3.
        io { dao.insert(ComplianceRecord("content://media/external/images/media/1", null, false, null, null, 1, time(3, 1), false)) }
        val file = media("a.jpg", 1, time(2, 10))
        val activity = launch(4)
        assertTrue(activity.thumb(1).thumbnail.performLongClick())
        activity.thumb(3).thumbnail.performClick()
        activity.actionMode!!.menu.performIdentifierAction(R.id.actionDelete, 0)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        // The activity is destroyed while the media store delete is still blocked.
        controller.pause().stop().destroy()
        // The latch is released only afterwards. The rows and the file must still go, so the
        // deletion does not depend on the activity staying alive.
        SlowMediaStore.left.countDown()
        idleUntil("rows deleted") { io { dao.all }.isEmpty() }
        assertFalse(file.exists())
    }

    @Test
    fun tapOpensTheViewerWithTheItem() {
        grantAll()
        seed()
        val activity = launch(5)
        // Outside selection mode a tap opens the viewer; position 4 is c.
        activity.thumb(4).thumbnail.performClick()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals("com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity", intent.component!!.className)
        // The item travels as a Serializable GalleryItem extra under the key "item".
        assertEquals("c.mp4", File((intent.getSerializableExtra("item") as GalleryItem).media!!.path!!).name)
        assertNull(activity.actionMode)
    }

    @Test
    fun resumeDropsMissingFilesRehashesChangedOnesAndQueuesSync() {
        grantAll()
        val files = seed()
        // a is removed from disk, b gets a new modification time and a stale hash, and c stays
        // untouched.
        files[0].delete()
        files[1].setLastModified(time(5, 5))
        io { dao.all.first { it.path == files[1].path }.apply { contentHash = "stale" }.also { dao.update(it) } }
        // Four entries satisfy the wait either way. Before the sync there are five; after it, b
        // moves to day 5, giving heading, b, heading, c.
        val activity = launch(4)
        // Resume drops rows whose files are gone, leaving b and c.
        idleUntil("missing row dropped") { io { dao.all }.size == 2 }
        val changed = io { dao.all }.first { it.path == files[1].path }
        // b's row takes the new file timestamp and a hash computed from its bytes, replacing the
        // stale value.
        assertEquals(files[1].lastModified(), changed.dateModified)
        assertEquals(Checksums.compute(files[1].inputStream()), changed.contentHash)
        // The resume also enqueues unique work under this name.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("SRLMetadataSyncWorker").get().isNotEmpty())
        idleUntil("list refreshed") { activity.adapter()!!.items.count { !it.isHeading } == 2 }

        // API 35: the Bluetooth overlay, until its request is recorded
        val overlay = activity.supportFragmentManager.findFragmentByTag("OVERLAY")!!
        // Allowing Bluetooth records that the request was made, so the next launch shows no
        // overlay.
        overlay.requireView().findViewById<Button>(R.id.bluetoothAllow).performClick()
        assertTrue(Preferences.hasBeenRequested(app, "bluetooth_permission_requested"))
        val again = launch()
        assertNull(again.supportFragmentManager.findFragmentByTag("OVERLAY"))
    }

    @Test
    fun ownershipBadgesFollowTheBackendAnswer() {
        val backend = BackendStandIn.start()
        try {
            grantAll()
            // an installed app is signed; the SDK starts again with the signature (as AuthTokenManagerTest)
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
                SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("30820122".toByteArray()))) }
            PreferenceStore.getInstance(app).putString("lorberio_sdk_version", "1.15.1")
            app.initialize()
            // Authenticates against BackendStandIn so the ownership request below can carry a
            // token.
            io { AuthTokenManager.authenticate(app) {} }
            val snapshotId = UUID.randomUUID().toString()
            // On the only device, hash owned is captured and has a snapshot with a random id; hash
            // other appears in neither map.
            backend.devices.values.single().data.apply {
                put("media", mapOf("owned" to mapOf("lorberioCaptured" to true)))
                put("snapshots", mapOf("owned" to mapOf("id" to snapshotId)))
            }
            media("a.jpg", 1, time(2, 10), hash = "owned")
            media("b.jpg", 1, time(2, 9), hash = "other")
            // Three entries: one heading, then a at position 1 and b at 2, both on day 2.
            val activity = launch(3)
            // The answer counts as stored once no row has a null snapshotPermitted, which covers
            // other as well as owned.
            idleUntil("answer stored") { io { dao.all }.none { it.snapshotPermitted == null } }
            val request = backend.requests.single { it.path == "/v1/snapshots/ownership" }
            // The header must equal what AuthTokenHelper builds, and it must use the Bearer
            // scheme.
            assertEquals(AuthTokenHelper.getAuthorizationHeader(app), request.headers["Authorization"]!!.single())
            assertTrue(request.headers["Authorization"]!!.single().startsWith("Bearer "))
            // A single request carries both hashes.
            assertTrue(request.text.contains("owned") && request.text.contains("other"))
            assertEquals(snapshotId, io { dao.all }.first { it.contentHash == "owned" }.snapshotId)
            idleUntil("badges") { activity.thumb(1).badge.visibility == View.VISIBLE && activity.thumb(2).badge.visibility == View.VISIBLE }
            // a, the owned hash, shows the public label, and b, the other hash, shows the private
            // one.
            assertEquals(app.getString(R.string.snapshot_shared_public), activity.thumb(1).badge.text.toString())
            assertEquals(app.getString(R.string.snapshot_shared_private), activity.thumb(2).badge.text.toString())
        } finally {
            backend.stop()
        }
    }
}
