/*
 * Drives the contextual action mode used to delete gallery items. Creating it inflates the
 * deletion menu, and preparing it hides the camera button. The delete item opens a confirm dialog
 * whose positive button runs ActionClickListener with action 2. Destroying the mode turns off
 * editing in the adapter, clears the activity's action mode reference and shows the camera button
 * again.
 */
package app.gallery

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import app.media3.DialogFactory

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity

class ActionModeCallback(private val fragment: OriginalsListFragment) : ActionMode.Callback {

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.actionDelete -> {
                val selectedCount = fragment.adapter.selectedIds.size
                // The count picks the button wording, for example 1 selected gives the single
                // label and 3 give the multi label; the message passes the count as both plural
                // quantity and format argument.
                val title = if (selectedCount > 1) R.string.alert_multi_delete_confirm_multi else R.string.alert_multi_delete_confirm_single
                DialogFactory.createAlertDialog(
                    fragment.activity!!,
                    R.string.alert_multi_delete_title,
                    messageString = fragment.resources.getQuantityString(R.plurals.alert_multi_delete_message, selectedCount, selectedCount),
                    positiveResId = title,
                    negativeResId = R.string.alert_multi_delete_cancel,
                    positiveColorId = R.color.red,
                    positiveClickListener = ActionClickListener(fragment, 2)
                )
            }
        }
        // True is returned for every item, handled or not.
        return true
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (mode != null) {
            mode.menuInflater.inflate(R.menu.menu_gallery_deletion, menu)
        }
        // Returning true lets the mode start even when mode is null and no menu was inflated.
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // The adapter's editing observer clears selectedIds and rebinds every row, so the
        // selection marks disappear with the mode.
        fragment.adapter.editing = false
        (fragment.activity as? GalleryActivity)?.let { it.actionMode = null; (it.binding.cameraFab as FloatingActionButton).show() }
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        ((fragment.activity as GalleryActivity).binding.cameraFab as FloatingActionButton).hide()
        return true
    }
}
