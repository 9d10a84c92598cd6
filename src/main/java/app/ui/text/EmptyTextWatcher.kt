package app.ui.text

import android.text.TextWatcher

/**
 * The before- and on-change hooks do nothing; subclasses implement only afterTextChanged.
 */
abstract class EmptyTextWatcher : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }
}
