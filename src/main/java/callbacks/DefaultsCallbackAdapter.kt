/*
 * Copies two Remote Config values into the application object once the defaults task completes. It
 * stores the privacy policy version in preferences only on the first run.
 */
package callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorberio.lorberioCapture.LorberioCaptureApp
import preferences.Preferences

/**
 * Runs once the Remote Config defaults are set: copies them into the app's flags and stores the
 * privacy policy version the first time only (the splash screen compares later versions with it).
 */
class DefaultsCallbackAdapter(
    private val app: LorberioCaptureApp,
    private val remoteConfig: FirebaseRemoteConfig
) : OnCompleteListener<Void> {

    /**
     * Runs the same way whether the task succeeded or failed, reading whatever values Remote
     * Config holds at that moment.
     */
    override fun onComplete(task: Task<Void>) {
        app.videoSnapshotsEnabled = remoteConfig.getBoolean("video_snapshots_enabled")
        // The long is narrowed to int, so values outside the int range wrap.
        app.privacyPolicyVersion = remoteConfig.getLong("privacy_policy_version").toInt()
        // One key names both the Remote Config entry and the preference.
        val key = "privacy_policy_version"
        // only store the version when none has been stored yet
        if (!Preferences.prefs(app).contains(key)) {
            // Later runs leave the stored value alone, so it keeps the version seen at first
            // launch.
            Preferences.putInt(app, key, app.privacyPolicyVersion)
        }
    }
}
