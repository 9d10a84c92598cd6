/*
 * Records that a capture of the given content type is being processed. It builds a
 * ComplianceRecord flagged as processing and stamped with the current time. It opens the shared
 * Room database, with its migrations, only if no instance exists yet. The record is then inserted
 * through uploadDao.
 */
package capture.listeners

import androidx.room.Room
import app.db.migrations.AddLocalCaiEligibleMigration
import app.db.migrations.CreateCaiFilesMigration
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import com.lorberio.lorberioCapture.feature.capture.CaptureActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase

fun processingEntry(contentType: Int, activity: CaptureActivity) {
    val timestamp = System.currentTimeMillis()

    val record = ComplianceRecord(
        null, null,
        processing = true, snapshotPermitted = null, snapshotId = null,
        type = contentType,
        dateModified = timestamp, localCaiEligible = false
    )
    // The unlocked first check keeps later callers off the lock once the database exists.
    if (AppDatabase.instance == null) {
        synchronized(AppDatabase::class) {
            // Checked again under the lock, so a second caller reuses the first one's database.
            if (AppDatabase.instance == null) AppDatabase.instance = Room
                .databaseBuilder(
                    activity.applicationContext,
                    AppDatabase::class.java, 
                    "compliance.db"
                )
                .addMigrations(
                    CreateCaiFilesMigration(),
                    AddLocalCaiEligibleMigration(), 
                )
                .build()
        }
    }
    // The insert runs synchronously on the caller's thread; if either call yields null, the record
    // is not stored.
    AppDatabase.instance?.uploadDao()?.insert(record)
}
