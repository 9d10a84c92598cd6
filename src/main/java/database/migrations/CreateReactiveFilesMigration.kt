/*
 * Moves the schema from version 5 to 6 by creating an empty reactiveFiles table of non-null
 * content hashes and integer types.
 */
package database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

 class CreateReactiveFilesMigration : Migration(5, 6) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE `reactiveFiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentHash` TEXT NOT NULL, `type` INTEGER NOT NULL)")
    }
}
