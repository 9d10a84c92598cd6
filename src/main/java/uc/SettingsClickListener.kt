/*
 * Each settings row gets its own listener with a fixed index, and a click either opens one of
 * three screens or shows a dialog. Deleting data goes through a confirmation dialog and then an
 * erase request keyed by the instance id. The outcome of that request either broadcasts the reset
 * or reports the failure in a dialog.
 */
package uc

import android.content.Intent
import android.view.View
import app.broadcast.broadcastToOwnPackage
import app.core.ServiceLocator
import app.identity.InstanceIdProvider
import app.media3.DialogFactory
import app.sdk.ClearDataCallback
import com.lorberio.lib.network.ApiServiceData
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.licenses.LicensesActivity
import com.lorberio.lorberioCapture.feature.privacypolicy.PrivacyPolicyActivity
import com.lorberio.lorberioCapture.feature.secretcode.SecretCodeActivity
import com.lorberio.lorberioCapture.feature.settings.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.WorkCompletionListener

/**
 * The settings rows: 0 secret code, 1 privacy policy, 2 open-source licences, 3 delete my data,
 * 4 backup help.
 */
class SettingsClickListener(private val activity: SettingsActivity, private val index: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // An index outside 0 to 4 makes the click do nothing.
        when (index) {
            0 -> activity.startActivity(Intent(activity, SecretCodeActivity::class.java))
            1 -> activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            2 -> activity.startActivity(Intent(activity, LicensesActivity::class.java))
            // The erase request is only sent from this dialog's positive button, so dismissing the
            // dialog changes nothing.
            3 -> DialogFactory.createAlertDialog(activity, R.string.settings_delete_data_title,
                messageResId = R.string.settings_delete_data_message,
                positiveResId = R.string.settings_delete_data_confirm,
                negativeResId = R.string.settings_delete_data_cancel,
                positiveColorId = R.color.red,
                positiveClickListener = View.OnClickListener { eraseData() })
            4 -> DialogFactory.createAlertDialog(activity, R.string.settings_backup_help_title,
                messageResId = R.string.settings_backup_help_message,
                positiveResId = android.R.string.ok)
        }
    }

    /**
     * Asks the server to erase this device's data, identified by the secret code. On success (or
     * 401) ClearDataCallback resets the SDK and the reset broadcast wipes the app; on failure
     * nothing is cleared.
     */
    private fun eraseData() {
        // The new scope is not tied to the activity, so leaving the screen does not cancel the
        // request. The IO dispatcher keeps the id lookup off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // The same code SecretCodeActivity shows.
            val code = InstanceIdProvider.getOrCreateInstanceId(activity)
            val lorberio = LorberioCaptureApp.fromContext(activity).lorberio
            // enqueue sends the request asynchronously, and ClearDataCallback decides which of the
            // listener's methods runs.
            ServiceLocator.instance.getService(ApiServiceData::class.java).eraseData(code)
                .enqueue(ClearDataCallback(lorberio, object : WorkCompletionListener {
                    override fun onSuccess() {
                        broadcastToOwnPackage(activity, Intent("com.lorberio.srllib.reset"))
                    }

                    override fun onFailure() {
                        // The failure may be reported off the main thread, so the dialog is built
                        // back on the main thread.
                        activity.runOnUiThread {
                            DialogFactory.createAlertDialog(activity, R.string.settings_delete_data_title,
                                messageResId = R.string.settings_delete_data_failed,
                                positiveResId = android.R.string.ok)
                        }
                    }
                }))
        }
    }
}
