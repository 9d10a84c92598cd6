package app.sdk

import android.text.TextUtils

import preferences.PreferenceStore

internal class SetupCoroutine(private val lorberio: Lorberio) {
    // Drops the stored auth token when the stored SDK version is not the current one
    fun run() {
        val preferenceStore = PreferenceStore.getInstance(lorberio.context)
        val sdkVersion = preferenceStore.getString("lorberio_sdk_version")
        // A missing version becomes an empty string, which never matches, so a first run also
        // drops the token.
        val versionName = if (TextUtils.isEmpty(sdkVersion)) "" else sdkVersion
        if (versionName != "1.15.1") {
            PreferenceStore.getInstance(lorberio.context).remove("lorberio_auth_token")
        }
    }
}
