/*
 * Binds content_privacy_policy. Both inflate overloads inflate the layout and pass the root to
 * bind, which looks up the privacy WebView by id. bind also accepts a root that was inflated
 * elsewhere.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.lorberio.lorberioCapture.R

/** View binding of layout content_privacy_policy.xml (written by hand: no binding generator in this build). */
class ContentPrivacyPolicyBinding(
    val root: View,
    val privacy: WebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ContentPrivacyPolicyBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ContentPrivacyPolicyBinding {
            // The root is inflated detached, taking layout params from the parent when one is
            // given. It is then added by hand only when attachToParent is true, and a null parent
            // skips the add.
            val root = inflater.inflate(R.layout.content_privacy_policy, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ContentPrivacyPolicyBinding =
            ContentPrivacyPolicyBinding(
                rootView,
                rootView.findViewById(R.id.privacy)
            )
    }
}
