/*
 * Reads the active key alias from the shared preference store under one fixed key, returning the
 * stored value unchanged.
 */
package app.auth

import android.content.Context

import preferences.PreferenceStore

internal object ActiveKeyAlias {
    private const val KEY_ACTIVE_KEY_ALIAS = "ACTIVE_KEY_ALIAS"

    fun getActiveKeyAlias(context: Context): String? {
        val preferenceStore = PreferenceStore.getInstance(context)
        return preferenceStore.getString(KEY_ACTIVE_KEY_ALIAS)
    }
}
