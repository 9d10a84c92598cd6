/*
 * Brings the app's persistent state back to what a new process would see. restartDataStores closes
 * the databases before dropping the singletons, while dropDataStores only drops them.
 * awaitStartSetup blocks until the start's setup coroutine has been taken from the IO queue and
 * has left every thread. createOldDatabase and await help tests that check data at older schema
 * versions or read LiveData queries.
 */
package com.lorberio.lorberioCapture

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore

/**
 * Closes the app's databases and drops its data singletons, as a process restart within a test does
 * (the files stay).
 */
fun restartDataStores() {
    // Closed before the instances are dropped, so the same files can be opened again.
    SRLDatabase.instance?.close()
    AppDatabase.instance?.close()
    dropDataStores()
}

/**
 * Drops the app's data singletons without closing them, as a new process leaves the old one's: Robolectric
 * keeps static state between tests while each test gets a new app and data directory, and an earlier
 * test's background work may still be opening them (closing under it deadlocks Room).
 */
fun dropDataStores() {
    SRLDatabase.instance = null
    AppDatabase.instance = null
    // The field is set through reflection by name.
    PreferenceStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/**
 * Waits for the app start's setup: LorberioCaptureApp.initialize launches SetupCoroutine on
 * Dispatchers.IO without joining it, and it reads srl_sync.db (opening it when the stores were
 * restarted) and drops the stored token when no SDK version is stored, so it must not run into a
 * test that replaces that file or stores a token (AppTestRunner waits for it after the app start). IO tasks leave their queue in order: once a task
 * queued now has run, the setup has been taken; then no thread may still be running it.
 */
fun awaitStartSetup() {
    // runBlocking holds the calling thread until the empty block has run on Dispatchers.IO.
    runBlocking { withContext(Dispatchers.IO) {} }
    // After that, any thread whose stack still holds a SetupCoroutine frame is waited for,
    // checking every 5 ms.
    while (Thread.getAllStackTraces().values.any { trace -> trace.any { it.className == "app.sdk.SetupCoroutine" } }) Thread.sleep(5)
}

/** Writes a database file at an older schema version, as an earlier release left it. */
fun createOldDatabase(context: Context, name: String, version: Int, fill: (SupportSQLiteDatabase) -> Unit) {
    // Deleting the file first makes the helper run onCreate, so fill writes the old schema on an
    // empty file.
    context.deleteDatabase(name)
    val callback = object : SupportSQLiteOpenHelper.Callback(version) {
        override fun onCreate(db: SupportSQLiteDatabase) = fill(db)
        // Never reached on a new file; left empty so nothing migrates.
        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }
    FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(callback).build()
    ).apply { writableDatabase; close() }
}

/** The first value a LiveData query delivers on the main thread. */
fun <T> LiveData<T>.await(): T {
    var value: T? = null
    observeForever { value = it }
    val deadline = System.currentTimeMillis() + 10_000
    // A null value counts as not delivered yet, so a first value of null fails after 10 s.
    while (value == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertNotNull("LiveData delivered", value)
    return value!!
}
