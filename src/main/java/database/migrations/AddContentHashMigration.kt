/*
 * Upgrades the database from version 1 to 2 by adding a contentHash column to syncRecords and
 * filling it for existing rows. Each row's body is decrypted and parsed with Moshi into
 * ContentHashExtractor. Any contentHash found is collected by row id. After the cursor is fully
 * read and closed, each collected hash is encrypted and written back to its row.
 */
package database.migrations

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.core.ServiceLocator
import com.lorberio.lib.database.MigrationHelper.ContentHashExtractor
import security.EncryptionManager

 class AddContentHashMigration(val context: Context) : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `syncRecords` ADD COLUMN `contentHash` TEXT")

        val records = database.query("SELECT * FROM `syncRecords`")
        // Keyed by row id; rows that yield no hash are absent and keep a null contentHash.
        val contentHashes = SparseArray<String>()

        // The finally closes the cursor also on an empty table or when reading a row throws.
        try {
            // On an empty table nothing is parsed and the new column stays null.
            if (records.count > 0) {
                val jsonAdapter = ServiceLocator.instance.moshi.adapter(
                    ContentHashExtractor::class.java
                ).nullSafe()

                val idIndex = records.getColumnIndex("id")
                val bodyIndex = records.getColumnIndex("body")

                if (records.moveToFirst()) {
                    do {
                        val id = records.getInt(idIndex)
                        val body = records.getString(bodyIndex)
                        val decryptedBody = EncryptionManager.decrypt(context, body)

                        // Rows whose body decrypts to null or empty text are skipped.
                        if (!decryptedBody.isNullOrEmpty()) {
                            val contentHashExtractor = jsonAdapter.fromJson(decryptedBody)
                            val contentHash = contentHashExtractor?.contentHash

                            contentHash?.let {
                                contentHashes.put(id, it)
                            }
                        }
                    } while (records.moveToNext())
                }

                // All hashes are gathered and the cursor closed before any update, so no row is
                // written while the query over the same table is open.
                records.close()

                val contentHashesSize = contentHashes.size()
                if (contentHashesSize > 0) {
                    for (i in 0 until contentHashesSize) {
                        val id = contentHashes.keyAt(i)
                        val contentHash = contentHashes.valueAt(i)
                        val contentValues = ContentValues()
                        // The hash is stored encrypted, like the body it came from.
                        contentValues.put("contentHash", EncryptionManager.encrypt(context, contentHash))

                        database.update("syncRecords", SQLiteDatabase.CONFLICT_REPLACE, contentValues, "id=?", arrayOf(id))
                    }
                }
            }
        } finally {
            records.close()
        }
    }
}
