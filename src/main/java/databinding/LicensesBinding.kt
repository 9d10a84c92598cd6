/*
 * Inflates the licenses screen and binds its list and toolbar, failing at once when either is
 * missing.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout licenses, bound by LicensesActivity.
 */
class LicensesBinding(
    @JvmField val root: LinearLayout,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val toolbar: Toolbar
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LicensesBinding {
            // No parent and no attaching, so the caller attaches root and root's layout attributes
            // are not applied against a parent.
            val root = inflater.inflate(R.layout.licenses, null, false)
            return LicensesBinding(root as LinearLayout, find(root, R.id.recyclerView), find(root, R.id.toolbar))
        }

        // Fails as a generated binding does when the layout lacks the view.
        private fun <T : View> find(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
