/*
 * Flags gives the storage's completion flags a getBoolean and putBoolean shape and exposes its
 * preferences, which recordShare also writes.
 */
package usecase

import android.content.SharedPreferences
import app.selrinia.SelriNiaStorage

/**
 * One-time flags of the limited-run storage (SelriNiaStorage) and the snapshot share counter kept
 * beside them.
 */
class LimitedRunUseCase(private val storage: SelriNiaStorage) {

    @JvmField
    val preferences = Flags()

    inner class Flags {
        fun getBoolean(key: String): Boolean = storage.isCompleted(key)

        fun putBoolean(key: String, value: Boolean) = storage.setCompleted(key, value)

        fun getPrefs(): SharedPreferences = storage.prefs
    }

    /** Counts one more snapshot share under the int "snapshot_completion". */
    fun recordShare() {
        val prefs = storage.prefs
        // A missing counter reads as 0, so the first share stores 1; apply writes to disk in the
        // background.
        prefs.edit().putInt("snapshot_completion", prefs.getInt("snapshot_completion", 0) + 1).apply()
    }
}
