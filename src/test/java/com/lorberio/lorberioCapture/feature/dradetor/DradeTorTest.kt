package com.lorberio.lorberioCapture.feature.dradetor

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.dradetor.PhotoDisplayFragment
import app.dradetor.PhotoDisplayHostFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(AppTestRunner::class)
class DradeTorTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp
    private val dao get() = AppDatabase.getInstance(app)!!.uploadDao()

    @Before
    fun freshDatabase() {
        AppDatabase.instance = null
    }

    private fun <T> io(block: () -> T): T { var r: T? = null; thread { r = block() }.join(); @Suppress("UNCHECKED_CAST") return r as T }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    /** Photos a (newest), b, and video c, each a file and its mediaRecords row. */
    private fun seed() = listOf("a.jpg" to 1, "b.jpg" to 1, "c.mp4" to 3).mapIndexed { i, (name, type) ->
        val file = File(app.filesDir, name).apply { writeText(name); setLastModified(1_700_000_000_000 - i * 60_000L) }
        io { dao.insert(ComplianceRecord(file.path, null, false, null, null, type, file.lastModified(), false)) }
        file
    }

    /** The gallery's tap on grid position [position] (0 is the day heading), then the viewer it starts. */
    private fun openFromGallery(position: Int): DradeTorActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("gallery row") { grid.findViewHolderForAdapterPosition(position) != null }
        (grid.findViewHolderForAdapterPosition(position) as GalleryAdapter.MediaViewHolder).thumbnail.performClick()
        val intent: Intent = shadowOf(app).nextStartedActivity
        val viewer = Robolectric.buildActivity(DradeTorActivity::class.java, intent).setup().get()
        idleUntil("pages") { viewer.list.size == 3 }
        return viewer
    }

    private fun DradeTorActivity.page() = supportFragmentManager.findFragmentByTag("f" + list[binding.pager.currentItem].id)

    @Test
    fun galleryTapShowsTheItemAndTapTogglesTheBarsAndCloseFinishes() {
        seed()
        val viewer = openFromGallery(2)
        assertEquals("b.jpg", File(viewer.list[viewer.binding.pager.currentItem].path!!).name)
        idleUntil("photo page") { viewer.page()?.view != null }
        assertTrue(viewer.page() is PhotoDisplayFragment)
        val image = viewer.page()!!.requireView().findViewById<SubsamplingScaleImageView>(R.id.image)
        image.performClick()
        assertFalse(viewer.controlsVisible)
        assertSame(viewer.topExitAnim, viewer.binding.topBar.animation)
        image.performClick()
        assertTrue(viewer.controlsVisible)
        viewer.binding.pager.setCurrentItem(2, false)
        idleUntil("video page") { viewer.page()?.view != null }
        assertTrue(viewer.page() is PhotoDisplayHostFragment)
        viewer.binding.closeButton.performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun orientationLockHoldsTheRotationThenRestores() {
        seed()
        val viewer = openFromGallery(1)
        viewer.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        // Android marks an activity's context as one with a display (ContextImpl CONTEXT_TYPE_ACTIVITY); Robolectric's is not.
        ReflectionHelpers.setField(viewer.baseContext, "mContextType", 2)
        viewer.binding.orientationButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.requestedOrientation)
        idleUntil("restored") { viewer.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR }
    }

    @Test
    fun deleteAfterConfirmRemovesFileAndRowAndMovesBack() {
        val files = seed()
        val viewer = openFromGallery(2)
        viewer.binding.deleteButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        idleUntil("row deleted") { io { dao.all }.map { File(it.path!!).name } == listOf("a.jpg", "c.mp4") }
        assertFalse(files[1].exists())
        idleUntil("pager on the previous item") { viewer.list.size == 2 && viewer.binding.pager.currentItem == 0 }
        assertFalse(viewer.isFinishing)
    }
}
