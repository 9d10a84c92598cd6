/*
 * Handles the two buttons of the privacy update notice.
 */
package privacyupdate

import android.content.Intent
import android.view.View
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.privacypolicy.PrivacyPolicyActivity
import com.lorberio.lorberioCapture.feature.privacypolicy.PrivacyUpdateActivity
import preferences.Preferences

/**
 * Dismiss (0) records the current policy version, which SplashActivity compares with
 * `privacyPolicyVersion`, and closes the notice; the callout (1) opens the policy.
 */
class PrivacyUpdateClickListener(val activity: PrivacyUpdateActivity, val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any action other than 0 or 1 does nothing.
        when (action) {
            0 -> {
                // The app's current version is stored, so the splash check treats this version as
                // seen.
                Preferences.putInt(activity, "privacy_policy_version",
                    (activity.application as LorberioCaptureApp).privacyPolicyVersion)
                activity.finish()
            }
            1 -> activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
        }
    }
}
