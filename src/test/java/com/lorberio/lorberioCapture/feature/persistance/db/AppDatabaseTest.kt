/*
 * Robolectric tests check compliance.db: rows written through uploadDao come back from observeAll
 * newest first with every column mapped, and a version 1 file is migrated when AppDatabase first
 * opens it. Queries go through io() because the database rejects main-thread access, while await()
 * is used for the observable queries.
 */
package com.lorberio.lorberioCapture.feature.persistance.db

import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.await
import com.lorberio.lorberioCapture.createOldDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import com.lorberio.lorberioCapture.restartDataStores
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class AppDatabaseTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** compliance.db refuses main-thread queries, as on a device. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()


    @Test
    fun rowInsertedThroughComplianceDaoIsListedByTheGallery() {
        val dao = AppDatabase.getInstance(app)!!.uploadDao
        // Arguments in order: path, hash, processing, snapshotPermitted, snapshotId, type (1 is an
        // image, 3 a video), dateModified, localCaiEligible.
        io { dao.insert(ComplianceRecord("/sdcard/DCIM/a.jpg", "hash-a", false, null, null, 1, 1_000L, true)) }
        io { dao.insert(ComplianceRecord("/sdcard/DCIM/b.mp4", "hash-b", true, true, "snap-b", 3, 2_000L, false)) }
        // the originals list observes this query (OriginalsListFragment.loadData), newest first
        val rows = dao.observeAll().await()
        // Ordered by date: b at 2_000 comes before a at 1_000.
        assertEquals(listOf("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/a.jpg"), rows.map { it.path })
        val (video, image) = rows
        assertEquals("hash-a", image.contentHash)
        assertTrue(image.isImage() && image.localCaiEligible && !image.processing)
        assertNull(image.snapshotPermitted)
        assertTrue(video.isVideo && video.processing && video.snapshotPermitted == true)
        assertEquals("snap-b", video.snapshotId)
    }

    @Test
    fun version1FileIsMigratedOnOpen() {
        // Builds a version 1 file by hand with the old mediaRecords table, its path index and one
        // row with processing 0, type 1 and dateModified 5, so that the next open has to migrate
        // it.
        createOldDatabase(app, "compliance.db", 1) { db ->
            db.execSQL("CREATE TABLE `mediaRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `contentHash` TEXT, `processing` INTEGER NOT NULL, `snapshotPermitted` INTEGER, `snapshotId` TEXT, `type` INTEGER NOT NULL, `dateModified` INTEGER)")
            db.execSQL("CREATE INDEX `index_mediaRecords_path` ON `mediaRecords` (`path`)")
            db.execSQL("INSERT INTO mediaRecords (path, contentHash, processing, type, dateModified) VALUES (?, ?, 0, 1, 5)", arrayOf<Any>("/old.jpg", "h-old"))
        }
        // Opening the database runs the migrations on the existing file.
        val db = AppDatabase.getInstance(app)!!
        // 2→3: the old row is kept and gets localCaiEligible = false
        val old = io { db.uploadDao.getAll() }.single()
        assertEquals("/old.jpg", old.path)
        assertFalse(old.localCaiEligible)
        // 1→2: caiFiles exists and is what MediaDao lists
        io { db.openHelper.writableDatabase.execSQL("INSERT INTO caiFiles (path, contentHash, type, dateModified) VALUES (?, ?, 1, 7)", arrayOf<Any>("/cai.jpg", "h-cai")) }
        assertEquals("/cai.jpg", db.mediaDao.getAll().await().single().path)
    }
}
