/*
 * Builds an Authorization header value from the stored auth token: "Bearer <token>" when a token
 * is stored, or an empty string when it is null or empty.
 */
package app.auth

import android.content.Context
import android.text.TextUtils

import preferences.PreferenceStore

internal object AuthTokenHelper {
    fun getAuthorizationHeader(context: Context): String {
        val preferenceStore: PreferenceStore = PreferenceStore.getInstance(context)
        val authToken = preferenceStore.getString("lorberio_auth_token")
        return when {
            TextUtils.isEmpty(authToken) -> ""
            else -> "Bearer $authToken"
        }
    }
}
