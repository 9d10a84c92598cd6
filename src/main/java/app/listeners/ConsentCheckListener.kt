/*
 * Keeps the contact form's consent flag in step with its checkbox.
 */
package app.listeners

import android.widget.CompoundButton
import app.contactform.ContactFormDialog

/**
 * The consent box of the contact form: its state is kept and the submit button re-checked.
 */
class ConsentCheckListener(private val dialog: ContactFormDialog) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // The flag is stored first so that updateSubmitButton sees the new state.
        dialog.consentChecked = isChecked
        dialog.updateSubmitButton()
    }
}
