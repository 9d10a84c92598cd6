/*
 * Returns the identifier stored under "lorberio_instance_id", creating it on first use. The
 * settings DAO only decides whether one exists; otherwise a random UUID is stored in
 * PreferenceStore and returned.
 */
package app.identity

import android.content.Context
import com.lorberio.lib.database.SRLDatabase
import preferences.PreferenceStore
import java.util.UUID

class InstanceIdProvider {
    companion object {
        @JvmStatic
        @Synchronized
        fun getOrCreateInstanceId(context: Context): String {
            var currentOrCreatedInstanceId:String
            // Presence is checked in the database's settings table, but the value itself is read
            // from and written to PreferenceStore, so both lookups use the same key.
            val storedIdRow = SRLDatabase.getInstance(PreferenceStore.getInstance(context).context)!!.settingsDao.findByName("lorberio_instance_id")
            if (storedIdRow != null) {
                return PreferenceStore.getInstance(context).getStringValue("lorberio_instance_id")

            } else {
                currentOrCreatedInstanceId = UUID.randomUUID().toString()
                PreferenceStore.getInstance(context).putString("lorberio_instance_id", currentOrCreatedInstanceId)
            }

            return currentOrCreatedInstanceId
        }

    }
}
