/*
 * Records per-key completion flags in a private SharedPreferences file, which is opened lazily on
 * first use.
 */
package app.selrinia

import android.content.Context
import android.content.SharedPreferences

class SelriNiaStorage(private val context: Context) {
    val prefs: SharedPreferences by lazy { context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE) }
    /**
     * Reads the key plus the suffix, so key "intro" is stored as "intro_completed"; a key never
     * written reads as false.
     */
    fun isCompleted(key: String): Boolean = prefs.getBoolean(key + POSTFIX_IS_COMPLETED, false)
    fun setCompleted(key: String, isCompleted: Boolean) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        prefs.edit().putBoolean(key + POSTFIX_IS_COMPLETED, isCompleted).apply()
    }

    companion object {
        private const val STORAGE_NAME = "limited_run_storage"
        private const val POSTFIX_IS_COMPLETED = "_completed"
    }
}
