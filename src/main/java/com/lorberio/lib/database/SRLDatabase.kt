/*
 * Defines the Room database behind the app's sync data and exposes four DAOs, each also readable
 * as a property. Factory.create builds the database once and stores it in the companion's instance
 * field, and later calls return that same object. The companion's getInstance and create both
 * forward to Factory.create. The build opens srl_sync.db and registers five migrations.
 */
package com.lorberio.lib.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import database.migrations.AddContentHashMigration
import database.migrations.CreateHeartbeatsMigration
import database.migrations.CreateReactiveFilesMigration
import database.migrations.DeleteOversizedSyncRecordsMigration
import database.migrations.DropIntentRecordsMigration
import records.HeartbeatDao
import records.ReactiveFileDao
import records.SettingsDao
import records.SyncRecordDao

abstract class SRLDatabase : RoomDatabase() {
    abstract fun getSyncDao(): SyncRecordDao
    abstract fun getHeartbeatDao(): HeartbeatDao
    abstract fun getSettingsDao(): SettingsDao
    abstract fun getReactiveFileDao(): ReactiveFileDao

    // Property forms of the getters above, for callers that read them as properties.
    @get:JvmName("syncDaoProperty") val syncDao: SyncRecordDao get() = getSyncDao()
    @get:JvmName("heartbeatDaoProperty") val heartbeatDao: HeartbeatDao get() = getHeartbeatDao()
    @get:JvmName("settingsDaoProperty") val settingsDao: SettingsDao get() = getSettingsDao()
    @get:JvmName("reactiveFileDaoProperty") val reactiveFileDao: ReactiveFileDao get() = getReactiveFileDao()

    object Factory {
        fun create(context: Context): SRLDatabase? {
            // The unlocked read skips the lock once a database exists, and the second read inside
            // synchronized stops two threads that both saw null from each building one.
            instance ?: synchronized(SRLDatabase::class) {
                // Only the application context is handed to Room, so a passed-in activity is not
                // kept alive by the database.
                instance = instance ?: Room.databaseBuilder(context.applicationContext, SRLDatabase::class.java, "srl_sync.db").apply {
                    // Changes made through another instance open on the same file invalidate this
                    // instance's observed queries.
                    enableMultiInstanceInvalidation()
                    val applicationContext = context.applicationContext
                    addMigrations(
                        AddContentHashMigration(applicationContext),
                        DropIntentRecordsMigration(),
                        CreateHeartbeatsMigration(),
                        DeleteOversizedSyncRecordsMigration(),
                        CreateReactiveFilesMigration()
                    )
                    // Queries may run on the main thread; Room otherwise throws there.
                    allowMainThreadQueries()
                }.build()
            }
            // Callers still get a nullable type, even though the branch above assigns a built
            // database whenever it runs.
            return instance
        }
    }

    companion object {
        /**
         * Shared by every call of Factory.create.
         */
        @JvmField
        var instance: SRLDatabase? = null

        /**
         * Both companion functions forward to Factory.create and so share the one instance.
         */
        @JvmStatic
        fun getInstance(context: Context) = Factory.create(context)

        @JvmStatic
        fun create(context: Context) = Factory.create(context)
    }
}
