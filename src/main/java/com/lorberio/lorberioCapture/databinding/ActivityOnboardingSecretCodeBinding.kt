/*
 * Inflates or binds activity_onboarding_secret_code, giving typed access to its explanation and
 * code texts and its export and continue buttons. The inflate overloads both finish in bind. A
 * missing id makes the non-null constructor parameter fail.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lorberio.lorberioCapture.R

/** View binding of layout activity_onboarding_secret_code.xml (written by hand: no binding generator in this build). */
class ActivityOnboardingSecretCodeBinding(
    val root: View,
    val explanation: TextView,
    val code: TextView,
    val exportButton: Button,
    val continueButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityOnboardingSecretCodeBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityOnboardingSecretCodeBinding {
            // Passing false here and adding the view by hand returns the inflated view itself
            // rather than the parent. Nothing is added when the parent is null.
            val root = inflater.inflate(R.layout.activity_onboarding_secret_code, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each field is looked up once, under rootView.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityOnboardingSecretCodeBinding =
            ActivityOnboardingSecretCodeBinding(
                rootView,
                rootView.findViewById(R.id.explanation),
                rootView.findViewById(R.id.code),
                rootView.findViewById(R.id.exportButton),
                rootView.findViewById(R.id.continueButton)
            )
    }
}
