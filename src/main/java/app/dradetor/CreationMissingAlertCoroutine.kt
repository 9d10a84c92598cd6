/*
 * Logs an analytics event with no parameters, then builds an alert dialog whose positive button
 * runs a DradeTorAction, and stores that dialog on the activity.
 */
package app.dradetor

import app.media3.DialogFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity

/**
 * Needs only the activity; unlike the existing-entity alert, no file path is read, so nothing here
 * can fail on a null path.
 */
class CreationMissingAlertCoroutine(val activity: DradeTorActivity) {
    suspend operator fun invoke() {
        FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("prov_create_missing", null)
        // No entity is available here, so the listener is a DradeTorAction built with the code
        // 6.
        activity.alertDialog = DialogFactory.createAlertDialog(
            activity,
            R.string.alert_title_cai_created_missing,
            R.string.alert_body_cai_created_missing,
            positiveResId = R.string.alert_positive_cai_created_missing,
            negativeResId = R.string.alert_negative_cai_created_missing,
            positiveClickListener = DradeTorAction(activity, 6)
        )
    }
}
