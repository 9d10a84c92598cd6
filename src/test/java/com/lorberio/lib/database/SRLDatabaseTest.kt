/*
 * Checks the sync database that queues outgoing requests: stored request fields are unreadable at
 * rest and map back through SyncRecordMapper, a request body survives the round trip unchanged,
 * and a version 1 file is upgraded through every migration step. The migration test writes the old
 * file with createOldDatabase before SRLDatabase is first opened, so opening it runs each step
 * from 1 onward.
 */
package com.lorberio.lib.database

import app.media.VideoMetadataWriter
import app.sync.SyncRecordMapper
import com.lorberio.lib.ExecutionMode
import com.lorberio.lib.json.videoMetadataObjects.VideoMetaData
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.createOldDatabase
import com.lorberio.lorberioCapture.restartDataStores
import entities.HeartbeatRecord
import entities.ReactiveFile
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import preferences.PreferenceStore
import security.EncryptionManager

@RunWith(AppTestRunner::class)
class SRLDatabaseTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The app start opened srl_sync.db: once its setup is done, the stores restart as a new process. */
    @Before
    fun freshProcess() {
        restartDataStores()
    }

    @Test
    fun metadataRequestIsStoredEncryptedAndReadBackDecrypted() {
        // Stored first so the queued request carries it as a Bearer header.
        PreferenceStore.getInstance(app).putString("lorberio_auth_token", "tok-1")
        // REACTIVE stores the request record without scheduling its worker, so the record stays in
        // the table to inspect.
        VideoMetadataWriter(ExecutionMode.REACTIVE).uploadMetadata(app, VideoMetaData().apply { contentHash = "c0ffee42" })
        // single() requires this upload to have left exactly one record.
        val stored = SRLDatabase.getInstance(app)!!.syncDao.listAfter(0, -1).single()
        listOf(stored.url, stored.method, stored.body, stored.headers, stored.contentHash).forEach {
            // No stored column may hold the hash, the path word, the method or the token in clear.
            assertFalse(it!!.contains("c0ffee42") || it.contains("metadata") || it.contains("POST") || it.contains("tok-1"))
        }
        val read = SyncRecordMapper.fromSyncRecord(app, stored)
        assertEquals("c0ffee42", read.hash)
        assertEquals("POST", read.method)
        assertTrue(read.path().endsWith("/v1/media/video/metadata"))
        assertTrue(read.body!!.contains("\"contentHash\":\"c0ffee42\""))
        assertEquals("Bearer tok-1", read.headers.single { it.name == "Authorization" }.value)
    }

    @Test
    fun storedRequestBodyKeepsItsLineBreaks() {
        // Mixed \n and \r\n breaks and a trailing newline must all come back unchanged.
        val body = "{\n  \"contentHash\": \"c0ffee42\"\r\n}\n"
        val request = Request.Builder().url("http://127.0.0.1/v1/media/image/metadata").post(body.toRequestBody()).build()
        // Request to record and back: fromRequest, hash set, toSyncRecord, then fromSyncRecord
        // reads the body out again.
        val record = SyncRecordMapper.toSyncRecord(app, SyncRecordMapper.fromRequest(request).apply { hash = "c0ffee42" })
        assertEquals(body, SyncRecordMapper.fromSyncRecord(app, record).body)
    }

    @Test
    fun version1FileIsMigratedThroughEveryStep() {
        createOldDatabase(app, "srl_sync.db", 1) { db ->
            db.execSQL("CREATE TABLE `syncRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `method` TEXT, `body` TEXT, `headers` TEXT)")
            db.execSQL("CREATE TABLE `settingsRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `value` TEXT)")
            db.execSQL("CREATE TABLE `intentRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            // The body is encrypted as the app stores it, with a contentHash for step 1→2 to
            // extract.
            val body = EncryptionManager.encrypt(app, """{"contentHash":"h-1","x":1}""")!!
            db.execSQL("INSERT INTO syncRecords (url, body) VALUES (?, ?)", arrayOf<Any>("u", body))
            // A plain 500,001-character body, the row step 4→5 removes.
            db.execSQL("INSERT INTO syncRecords (url, body) VALUES (?, ?)", arrayOf<Any>("u", "x".repeat(500_001)))
        }
        // Opening runs the migrations from version 1 to the current one.
        val db = SRLDatabase.getInstance(app)!!
        // 4→5 deleted the oversized row; 1→2 filled the kept row's hash from its body, encrypted
        val kept = db.syncDao.listAfter(0, -1).single()
        assertEquals("h-1", EncryptionManager.decrypt(app, kept.contentHash))
        // 2→3 dropped intentRecords
        db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE name = ?", arrayOf("intentRecords")).use { assertEquals(0, it.count) }
        // 3→4 and 5→6 created the tables their DAOs use
        db.heartbeatDao.insert(HeartbeatRecord("nonce-1", 10L))
        assertEquals("nonce-1", db.heartbeatDao.findLatestBefore(10L).nonce)
        db.reactiveFileDao.insert(ReactiveFile("h-1", 1))
        assertEquals(1, db.reactiveFileDao.countByHash("h-1"))
    }
}
