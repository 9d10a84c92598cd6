/*
 * Binds an already inflated fragment_tutorial_text root. bind finds heading, body and betaLabel by
 * id and throws NullPointerException from !! if any is missing.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout fragment_tutorial_text, bound by TutorialFragment.
 */
class FragmentTutorialTextBinding(
    @JvmField val root: View,
    @JvmField val heading: TextView,
    @JvmField val body: TextView,
    @JvmField val betaLabel: TextView
) {
    companion object {
        /**
         * There is no inflate here; the caller inflates the layout and passes its root.
         */
        @JvmStatic
        fun bind(rootView: View) = FragmentTutorialTextBinding(rootView,
            ViewBindings.findChildViewById(rootView, R.id.heading)!!,
            ViewBindings.findChildViewById(rootView, R.id.body)!!,
            ViewBindings.findChildViewById(rootView, R.id.betaLabel)!!)
    }
}
