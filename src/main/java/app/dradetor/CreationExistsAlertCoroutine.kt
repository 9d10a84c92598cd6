/*
 * Logs an analytics event with no parameters, then builds an alert dialog offering to export an
 * already created entity's file, and stores that dialog on the activity.
 */
package app.dradetor

import app.media3.DialogFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity
import android.view.View
import app.media3.exportSnapshottedCaiFile
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity

class CreationExistsAlertCoroutine(
    val activity: DradeTorActivity,
    val entity: CaiEntity
) {
    suspend operator fun invoke() {
        FirebaseAnalytics.getInstance(activity.applicationContext).logEvent("prov_create_existing", null)
        // The activity's reference is overwritten on each call; the positive listener reads
        // entity.path only when clicked, so a null path throws at click time, not here.
        activity.alertDialog = DialogFactory.createAlertDialog(
            activity,
            R.string.alert_title_cai_creation_complete,
            R.string.alert_body_cai_creation_complete,
            positiveResId = R.string.alert_positive_cai_creation_complete,
            negativeResId = R.string.alert_negative_cai_creation_complete,
            positiveClickListener = View.OnClickListener { exportSnapshottedCaiFile(activity, entity.path!!) }
        )
    }
}
