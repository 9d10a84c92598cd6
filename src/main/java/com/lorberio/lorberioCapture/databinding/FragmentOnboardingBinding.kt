/*
 * Binds fragment_onboarding. Both inflate overloads inflate the layout and hand the root to bind,
 * which finds heading and body by id. The one-argument form inflates with no parent and never
 * attaches.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorberio.lorberioCapture.R

/** View binding of layout fragment_onboarding.xml (written by hand: no binding generator in this build). */
class FragmentOnboardingBinding(
    val root: View,
    val heading: TextView,
    val body: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentOnboardingBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnboardingBinding {
            // The root is inflated detached and added by hand only when attachToParent is true. A
            // null parent skips the add instead of failing.
            val root = inflater.inflate(R.layout.fragment_onboarding, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): FragmentOnboardingBinding =
            FragmentOnboardingBinding(
                rootView,
                rootView.findViewById(R.id.heading),
                rootView.findViewById(R.id.body)
            )
    }
}
