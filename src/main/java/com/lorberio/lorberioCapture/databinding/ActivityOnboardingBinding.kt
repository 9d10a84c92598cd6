/*
 * Inflates or binds activity_onboarding and exposes its pager, the back and forward controls and
 * three indicator images. Both inflate overloads end in bind, which looks up each id under the
 * given root. findViewById yields null for an id that is absent, and the constructor's non-null
 * parameters then fail with a NullPointerException.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.lorberio.lorberioCapture.R

/** View binding of layout activity_onboarding.xml (written by hand: no binding generator in this build). */
class ActivityOnboardingBinding(
    val root: View,
    val viewPager: ViewPager2,
    val back: ImageView,
    val forward: View,
    val indicator0: ImageView,
    val indicator1: ImageView,
    val indicator2: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityOnboardingBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityOnboardingBinding {
            // Always inflated with attachToRoot false, so the returned view is the layout's own
            // root. When attachToParent is true the view is added by hand, and a null parent then
            // skips that step.
            val root = inflater.inflate(R.layout.activity_onboarding, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Works on any view already holding these ids, for example one inflated elsewhere.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityOnboardingBinding =
            ActivityOnboardingBinding(
                rootView,
                rootView.findViewById(R.id.viewPager),
                rootView.findViewById(R.id.back),
                rootView.findViewById(R.id.forward),
                rootView.findViewById(R.id.indicator0),
                rootView.findViewById(R.id.indicator1),
                rootView.findViewById(R.id.indicator2)
            )
    }
}
