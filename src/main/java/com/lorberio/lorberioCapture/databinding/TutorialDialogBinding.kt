/*
 * Binds fragment_tutorial_dialog from an inflated root, finding only the confirm button.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout fragment_tutorial_dialog, bound by TutorialDialogFragment.
 */
class TutorialDialogBinding(@JvmField val root: View, @JvmField val confirm: Button) {
    companion object {
        /**
         * A missing confirm view throws NullPointerException whose message names confirm rather
         * than the full resource name.
         */
        @JvmStatic
        fun bind(rootView: View): TutorialDialogBinding = TutorialDialogBinding(
            rootView,
            ViewBindings.findChildViewById(rootView, R.id.confirm)
                ?: throw NullPointerException("Missing required view with ID: confirm")
        )
    }
}
