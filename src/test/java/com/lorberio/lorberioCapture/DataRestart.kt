package com.lorberio.lorberioCapture

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore

/**
 * Drops the app's data singletons as a process restart does (the files stay). Robolectric keeps
 * static state between tests while each test gets a new app and data directory.
 */
fun restartDataStores() {
    SRLDatabase.instance?.close()
    SRLDatabase.instance = null
    AppDatabase.instance?.close()
    AppDatabase.instance = null
    PreferenceStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Writes a database file at an older schema version, as an earlier release left it. */
fun createOldDatabase(context: Context, name: String, version: Int, fill: (SupportSQLiteDatabase) -> Unit) {
    context.deleteDatabase(name)
    val callback = object : SupportSQLiteOpenHelper.Callback(version) {
        override fun onCreate(db: SupportSQLiteDatabase) = fill(db)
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
    while (value == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertNotNull("LiveData delivered", value)
    return value!!
}
