package app.media3

import android.view.View
import androidx.appcompat.app.AlertDialog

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
