/*
 * Moves version 2 to 3 by dropping the intentRecords table along with all its rows.
 */
package database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

 class DropIntentRecordsMigration : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `intentRecords`")
    }
}
