/*
 * Moves the schema from version 3 to 4 by adding an empty heartbeats table whose columns are all
 * NOT NULL.
 */
package database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

 class CreateHeartbeatsMigration : Migration(3, 4) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE `heartbeats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nonce` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
    }
}
