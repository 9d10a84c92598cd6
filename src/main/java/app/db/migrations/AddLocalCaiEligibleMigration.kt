/*
 * Moves the database from version 2 to 3 by adding a localCaiEligible integer column to
 * mediaRecords, defaulting to 0.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class AddLocalCaiEligibleMigration : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `mediaRecords` ADD COLUMN `localCaiEligible` INTEGER NOT NULL DEFAULT 0")
    }
}
