/*
 * A single process-wide instance, created lazily on the application context, maps each key to one
 * settingsRecords row through the database's settings DAO.
 */
package preferences

import android.content.Context
import com.lorberio.lib.database.SRLDatabase
import entities.SettingsRecord
import records.SettingsDao

/**
 * The SDK's key/value store: one `settingsRecords` row per key, read and written through
 * [SettingsDao]. Values are stored as given; flags are kept as the strings "true" and "false".
 * `Lorberio.reset()` empties it by clearing the table.
 */
class PreferenceStore private constructor(val context: Context) {

    /**
     * Fetched from the database singleton on every access rather than held; the !! throws when the
     * database instance is null.
     */
    private val dao: SettingsDao
        get() = SRLDatabase.getInstance(context)!!.settingsDao

    /** The stored value, or null when the key has no row. */
    fun getString(key: String): String? = dao.findByName(key)?.value

    /** The stored value, or "" when the key has no row or no value. */
    fun getStringValue(key: String): String = getString(key) ?: ""

    /** Updates the key's row in place, or adds one when there is none. */
    fun putString(key: String, value: String?) {
        val record = dao.findByName(key)
        if (record != null) {
            record.value = value
            dao.update(record)
        } else {
            dao.insert(SettingsRecord(key, value))
        }
    }

    fun put(key: String, value: String?) = putString(key, value)

    /** A flag written as "true"/"false": its value, or null when absent or not a flag. */
    fun get(key: String): Boolean? = getString(key)?.toBooleanStrictOrNull()

    /**
     * Deletes the key's row, so getString returns null and get returns null afterwards.
     */
    fun remove(key: String) = dao.deleteByName(key)

    fun setDestinationFolderPath(key: String, path: String?) = putString(key, path)

    fun getDestinationFolderPath(key: String): String? = getString(key)

    companion object {
        @Volatile
        private var instance: PreferenceStore? = null

        @JvmStatic
        fun getInstance(context: Context): PreferenceStore =
            instance ?: synchronized(this) {
                // The second check under the lock stops two racing threads from each creating an
                // instance. The application context is kept so no activity is held, and the given
                // context is used when that is null.
                instance ?: PreferenceStore(context.applicationContext ?: context).also { instance = it }
            }

        @JvmStatic
        fun get(context: Context): PreferenceStore = getInstance(context)
    }
}
