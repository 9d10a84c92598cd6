/*
 * Inflates or binds activity_privacy_policy, exposing its toolbar and a nested binding for the
 * included content view. bind finds the view with id content and hands it to
 * ContentPrivacyPolicyBinding.bind, so that binding's own ids are resolved under the included
 * view.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.lorberio.lorberioCapture.R

/** View binding of layout activity_privacy_policy.xml (written by hand: no binding generator in this build). */
class ActivityPrivacyPolicyBinding(
    val root: View,
    val toolbar: Toolbar,
    val content: ContentPrivacyPolicyBinding
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPrivacyPolicyBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPrivacyPolicyBinding {
            // Inflated detached; attachment, when requested, is done by hand below.
            val root = inflater.inflate(R.layout.activity_privacy_policy, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The explicit View type argument lets the nested bind receive a plain View.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityPrivacyPolicyBinding =
            ActivityPrivacyPolicyBinding(
                rootView,
                rootView.findViewById(R.id.toolbar),
                ContentPrivacyPolicyBinding.bind(rootView.findViewById<View>(R.id.content))
            )
    }
}
