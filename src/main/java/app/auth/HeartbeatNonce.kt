/*
 * Reads the stored heartbeat nonce and turns an empty or missing value into null, so callers only
 * need a null check.
 */
package app.auth

import android.content.Context
import android.text.TextUtils

import preferences.PreferenceStore

internal fun getHeartbeatNonce(context: Context): String? {
    val preferenceStore = PreferenceStore.getInstance(context)
    val nonce = preferenceStore.getString("lorberio_heartbeat_nonce")
    return if (TextUtils.isEmpty(nonce)) null else nonce
}
