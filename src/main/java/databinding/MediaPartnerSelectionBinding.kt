/*
 * Inflates the partner-selection layout, adds it to a parent when asked, and binds every child the
 * selection view uses, failing at once on the first one missing.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout media_partner_selection, bound by RaldaFenSelectionView.
 */
class MediaPartnerSelectionBinding(
    @JvmField val root: LinearLayout,
    @JvmField val nominateMessage: TextView,
    @JvmField val partnerList: LinearLayout,
    @JvmField val partnerListEmpty: TextView,
    @JvmField val errorMessage: TextView,
    @JvmField val tryAgain: Button,
    @JvmField val nominateLink: TextView,
    @JvmField val okay: Button,
    @JvmField val cancel: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MediaPartnerSelectionBinding {
            // Inflating against the parent lets root's layout attributes take effect even though
            // attaching is left to the next line.
            val root = inflater.inflate(R.layout.media_partner_selection, parent, false)
            // Attaching needs a parent: with attachToParent true and parent null this throws
            // NullPointerException before any view is looked up.
            if (attachToParent) parent!!.addView(root)
            // All eight children are required; the first missing one throws, naming its id, and
            // root must be a LinearLayout.
            return MediaPartnerSelectionBinding(root as LinearLayout, find(root, R.id.nominateMessage),
                find(root, R.id.partnerList), find(root, R.id.partnerListEmpty), find(root, R.id.errorMessage),
                find(root, R.id.tryAgain), find(root, R.id.nominateLink), find(root, R.id.okay), find(root, R.id.cancel))
        }

        // Fails as a generated binding does when the layout lacks the view.
        private fun <T : View> find(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
