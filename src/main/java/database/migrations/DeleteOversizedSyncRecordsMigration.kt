/*
 * Moves version 4 to 5 by deleting every syncRecords row whose body LENGTH exceeds 500000.
 */
package database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

 class DeleteOversizedSyncRecordsMigration : Migration(4, 5) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DELETE FROM `syncRecords` WHERE LENGTH(`body`) > 500000")
    }
}
