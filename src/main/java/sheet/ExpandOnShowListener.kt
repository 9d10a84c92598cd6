/*
 * Once the dialog shows, finds the bottom sheet's container by the Material library's id and sets
 * its behaviour's state.
 */
package sheet

import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Opens the fragment's bottom sheet fully expanded as soon as its dialog shows.
 */
class ExpandOnShowListener(private val fragment: DialogFragment) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // Uses the fragment's dialog when the one passed in is null or of another type; with no
        // sheet view nothing changes.
        val sheet = (dialog as? BottomSheetDialog ?: fragment.dialog as? BottomSheetDialog)
            ?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
