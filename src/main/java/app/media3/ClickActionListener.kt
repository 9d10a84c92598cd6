package app.media3

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.consent.OnboardingSecretCodeActivity
import com.lorberio.lorberioCapture.feature.secretcode.SecretCodeActivity

/**
 * Wraps a dialog button's listener so the dialog always closes on click, whether or not a listener
 * was given.
 */
class ClickActionListener(private val onClickListener: View.OnClickListener?,
                          private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The caller's listener runs before the dismiss, so it still sees the dialog showing; with
        // a null listener the click only closes the dialog.
        onClickListener?.onClick(v)
        dialog.dismiss()
    }

}

// The OnClickListener for exporting the secret code in the OnboardingSecretCodeActivity.
val onboardingSecretCodeExportButtonClickListener =
        { activity: OnboardingSecretCodeActivity, secretCodeActivity: OnboardingSecretCodeActivity, view: View ->
            FirebaseAnalytics.getInstance(activity)
                .logEvent("code_exported", Bundle().apply {
                    // Both export listeners log the same event name, so this "screen" value is the
                    // only way to tell onboarding exports from settings exports.
                    putString("screen", "onboarding")
                })
            UniqueCodeSharer.shareUniqueCode(activity, "com.lorberio.lorberioCapture.fileprovider", activity,
                    secretCodeActivity.secretCode,
                    secretCodeActivity.getString(R.string.code_export_title), 2)
            Unit
        }

// The OnClickListener for exporting the secret code in the SecretCodeActivity.
val secretCodeExportButtonClickListener =
        { activity: SecretCodeActivity, code: String, view: View ->
            FirebaseAnalytics.getInstance(activity.applicationContext)
                .logEvent("code_exported", Bundle().apply {
                    // Same event as the onboarding export; "settings" marks the export as coming
                    // from this screen.
                    putString("screen", "settings")
                })
            UniqueCodeSharer.shareUniqueCode(activity.applicationContext, "com.lorberio.lorberioCapture.fileprovider",
                    activity, code, activity.getString(R.string.code_export_title), 2)
            Unit
        }
