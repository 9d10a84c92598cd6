/*
 * Holds typed references to the contact form's views, each looked up once by id so the dialog can
 * read and change them directly. bind is the only way to fill it, and every field is a public
 * final field for Java callers.
 */
package app.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout fragment_media_partner_contact, bound by ContactFormDialog.
 */
class ContactFormBinding(
    @JvmField val root: LinearLayout,
    @JvmField val heading: TextView,
    @JvmField val contactBody: TextView,
    @JvmField val name: EditText,
    @JvmField val nameError: TextView,
    @JvmField val emailPhone: EditText,
    @JvmField val emailPhoneError: TextView,
    @JvmField val details: EditText,
    @JvmField val checkPrefill: CheckBox,
    @JvmField val checkPrivacyPolicy: CheckBox,
    @JvmField val privacyPolicyReadPrompt: TextView,
    @JvmField val upload: Button
) {
    companion object {
        /**
         * The root must itself be a LinearLayout, or the cast throws ClassCastException. Arguments
         * are matched to constructor parameters by position, so the ids must stay in the same
         * order as the fields. A missing id fails with its full resource name, such as one ending
         * in ":id/upload".
         */
        @JvmStatic
        fun bind(root: View): ContactFormBinding = ContactFormBinding(root as LinearLayout,
            find(root, R.id.heading), find(root, R.id.contactBody), find(root, R.id.name), find(root, R.id.nameError),
            find(root, R.id.emailPhone), find(root, R.id.emailPhoneError), find(root, R.id.details),
            find(root, R.id.checkPrefill), find(root, R.id.checkPrivacyPolicy), find(root, R.id.privacyPolicyReadPrompt),
            find(root, R.id.upload))

        // Fails as a generated binding does when the layout lacks the view.
        private fun <T : View> find(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
