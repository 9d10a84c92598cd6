/*
 * Validates a contact form field when it loses focus. caseIndex 0 runs the owner's name check, and
 * any other value runs its email-or-phone check. Gaining focus does nothing.
 */
package app.contactform;

import android.view.View;

public final class FocusLossListener implements View.OnFocusChangeListener {
    public final int caseIndex;
    public final ContactFormDialog owner;

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The index is fixed at construction, so one class serves both fields.
        switch (caseIndex) {
            case 0: {
                ContactFormDialog frag = owner;
                if (!hasFocus) frag.validateName();
                return;
            }
            case 1:
            default: {
                ContactFormDialog frag = owner;
                if (hasFocus) return; // validate only on focus loss
                frag.validateEmailPhone();
            }
        }
    }

    public FocusLossListener(ContactFormDialog owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }
}
