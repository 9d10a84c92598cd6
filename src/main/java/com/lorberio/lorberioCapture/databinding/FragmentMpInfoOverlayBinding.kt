/*
 * Binds fragment_mp_info_overlay. inflate builds the root, attaches it when asked and looks up the
 * five child views through find. find throws a NullPointerException naming the missing resource
 * instead of returning null, so every field is non-null once the constructor runs.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout fragment_mp_info_overlay, bound by PartnerOverlayFragment.
 */
class FragmentMpInfoOverlayBinding(
    @JvmField val root: LinearLayout,
    @JvmField val heading: TextView,
    @JvmField val body: TextView,
    @JvmField val emphasis: TextView,
    @JvmField val openCallout: TextView,
    @JvmField val confirm: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMpInfoOverlayBinding {
            val root = inflater.inflate(R.layout.fragment_mp_info_overlay, parent, false)
            // attachToParent with a null parent throws NullPointerException from !!. The root was
            // inflated detached, so this addView is the only attach.
            if (attachToParent) parent!!.addView(root)
            // The cast assumes the layout's top element is a LinearLayout; any other type throws
            // ClassCastException.
            return FragmentMpInfoOverlayBinding(root as LinearLayout, find(root, R.id.heading), find(root, R.id.body),
                find(root, R.id.emphasis), find(root, R.id.openCallout), find(root, R.id.confirm))
        }

        // Fails as a generated binding does when the layout lacks the view.
        private fun <T : View> find(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
