package app.media3

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R

object DialogFactory {
    /**
     * Creates and shows an alert dialog before it returns.
     * @param positiveResId positive string resource id for positive button
     * @param negativeResId negative string resource id for negative button
     * @param positiveColorId positive color resource id for positive button (optional)
     * @param positiveClickListener click listener for positive button (optional)
     * @param negativeClickListener click listener for negative button (optional)
     * @return the AlertDialog created
     */
    fun createAlertDialog(activity: Activity, @StringRes titleResId: Int,
                          @StringRes messageResId: Int? = null, messageString: String? = null,
                          @StringRes messageEmphasisedResId: Int = 0,
                          @StringRes positiveResId: Int, @StringRes negativeResId: Int = 0,
                          @ColorRes positiveColorId: Int = 0,
                          positiveClickListener: View.OnClickListener? = null,
                          negativeClickListener: View.OnClickListener? = null): AlertDialog {
        // Inflated with no parent because the dialog supplies its own window; the layout root must
        // be a FrameLayout or the cast throws.
        val view: FrameLayout = activity.layoutInflater.inflate(R.layout.alert_dialog_message,
                null, false) as FrameLayout
        // Checks every view up front, so a layout without one fails here with that view's resource
        // name rather than later on an unrelated line.
        requireViews(view, R.id.container, R.id.message, R.id.message_emphasised, R.id.negative,
                R.id.positive, R.id.title)

        // Set the title.
        val title = view.findViewById<TextView>(R.id.title)
        title.setText(titleResId)
        title.setTextColor(ContextCompat.getColor(view.context, R.color.alertTitle))

        // Set the message.
        val message = view.findViewById<TextView>(R.id.message)
        // If neither message argument is given, the message keeps whatever text the layout
        // defines.
        if (messageResId != null) {
            message.setText(messageResId)
        }
        // When both a resource and a string are given, the string is applied last and wins.
        if (messageString != null) {
            message.text = messageString
        }
        message.setTextColor(ContextCompat.getColor(view.context, R.color.alertMessageBody))

        // Set the emphasized message.
        val messageEmphasised = view.findViewById<TextView>(R.id.message_emphasised)
        // Zero means no emphasised message; GONE also removes the space it would take.
        if (messageEmphasisedResId != 0) {
            messageEmphasised.setText(messageEmphasisedResId)
            messageEmphasised.visibility = View.VISIBLE
        } else {
            messageEmphasised.visibility = View.GONE
        }
        messageEmphasised.setTextColor(ContextCompat.getColor(view.context,
                R.color.alertMessageBody))

        // Set the positive button.
        val positive = view.findViewById<Button>(R.id.positive)
        positive.setText(positiveResId)
        positive.setTextColor(ContextCompat.getColor(view.context, R.color.alertPrimaryButton))

        // Set the negative button.
        val negative = view.findViewById<Button>(R.id.negative)
        // Zero means no negative button; INVISIBLE rather than GONE keeps its space in the layout.
        if (negativeResId == 0) {
            negative.visibility = View.INVISIBLE
        } else {
            negative.setText(negativeResId)
        }
        negative.setTextColor(ContextCompat.getColor(view.context,
                R.color.alertSecondaryButton))

        // Set the background.
        val container = view.findViewById<View>(R.id.container)
        container.setBackgroundResource(R.drawable.bg_alert)

        // Create the dialog.
        val alertDialogBuilder = AlertDialog.Builder(activity)
        // Back presses and outside touches do not close the dialog; only its buttons do.
        alertDialogBuilder.setCancelable(false)
        val alertDialog = alertDialogBuilder.setView(view).create()
        // The dialog is already on screen when returned, so callers must not show it again.
        alertDialog.show()

        // Remove the layout's superimposed background drawable resource.
        val window = alertDialog.window!!
        // A transparent window background lets the container's bg_alert drawable show as the
        // dialog's visible shape.
        window.setBackgroundDrawableResource(android.R.color.transparent)

        // Color positive button.
        if (positiveColorId != 0) {
            // A custom color is applied after the default one and overrides it.
            val positiveColor = ContextCompat.getColor(activity, positiveColorId)
            positive.setTextColor(positiveColor)
        }

        // Set the listeners.
        positive.setOnClickListener(ClickActionListener(positiveClickListener,
                alertDialog))
        negative.setOnClickListener(ClickActionListener(negativeClickListener, alertDialog))
        return alertDialog
    }

    /**
     * Creates and shows a progress alert dialog before it returns.
     * @param messageImportProgressText message you want to show to the user
     * @return the AlertDialog created
     */
    fun createProgressDialog(activity: Activity, messageImportProgressText: String): AlertDialog {
        val view = activity.layoutInflater.inflate(R.layout.progress_dialog, null, false)
        val container = view as ConstraintLayout
        // Only the message view is required in this layout.
        requireViews(view, R.id.message)
        val message = container.findViewById<TextView>(R.id.message)

        // Set the background.
        container.setBackgroundResource(R.drawable.bg_alert)

        // Set the message.
        message.text = messageImportProgressText
        message.setTextColor(ContextCompat.getColor(activity,
                R.color.alertTitle))

        // Create the dialog.
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setCancelable(false)
        val alertDialog = alertDialogBuilder.setView(container).create()
        // Not cancelable, so this dialog stays until the caller dismisses the returned instance.
        alertDialog.show()

        // Remove the layout's superimposed background drawable resource.
        val window = alertDialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        return alertDialog
    }

    /**
     * Despite the name, back presses and outside touches are still blocked; only the cancel button
     * closes the dialog.
     */
    fun createCancelableProgressDialog(activity: Activity,
                                       messageImportProgressText: String,
                                       onCancelled: (() -> Unit)?): AlertDialog {
        val view = activity.layoutInflater.inflate(R.layout.progress_dialog_cancel_horizontal,
                null, false)
        requireViews(view, R.id.cancelButton, R.id.container, R.id.message, R.id.progressBar)
        val container = view as FrameLayout
        val message = view.findViewById<TextView>(R.id.message)
        val cancelButton = view.findViewById<Button>(R.id.cancelButton)
        val constraintLayout = view.findViewById<ConstraintLayout>(R.id.container)

        // Assigned once the dialog is created; read by the cancel listener.
        var alertDialog: AlertDialog? = null

        // Set the background.
        constraintLayout.setBackgroundResource(R.drawable.bg_alert)

        // Set the message.
        message.text = messageImportProgressText
        message.setTextColor(ContextCompat.getColor(activity, R.color.alertTitle))

        // Set the cancel button with the platform's cancel label.
        val cancelString = activity.getString(android.R.string.cancel)
        cancelButton.text = cancelString
        cancelButton.setOnClickListener {
            // The dialog is assigned before it is shown, so it is set by the time the button can
            // be clicked; it is dismissed before onCancelled runs.
            alertDialog!!.dismiss()
            onCancelled?.invoke()
        }
        cancelButton.setTextColor(ContextCompat.getColor(activity,
                R.color.alertSecondaryButton))

        // Create the dialog.
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setCancelable(false)
        alertDialog = alertDialogBuilder.setView(container).create()
        alertDialog.show()

        // Remove the layout's superimposed background drawable resource.
        val window = alertDialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        return alertDialog
    }

    // Fails the way a generated view binding does when the layout lacks one of the views.
    private fun requireViews(view: View, vararg ids: Int) {
        // The first missing id throws; later ids are not checked.
        for (id in ids) {
            if (view.findViewById<View>(id) == null) {
                throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(id))
            }
        }
    }
}
