/*
 * Moves the database from version 1 to 2 by creating the caiFiles table, with an auto-increment
 * id, and then an index on its path column.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class CreateCaiFilesMigration : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `caiFiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `contentHash` TEXT, `type` INTEGER NOT NULL, `dateModified` INTEGER)")
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_caiFiles_path` ON `caiFiles` (`path`)")
    }
}
