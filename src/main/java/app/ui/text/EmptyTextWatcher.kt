/*
 * Implements the before-change and during-change TextWatcher callbacks as no-ops, so subclasses
 * only need to override afterTextChanged.
 */
package app.ui.text

import android.text.TextWatcher

abstract class EmptyTextWatcher : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }
}
