/*
 * Inflates or binds activity_privacy_update, exposing its dismiss button and the openCallout text.
 * Both inflate overloads route through bind, and a missing id fails at construction because the
 * fields are non-null.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lorberio.lorberioCapture.R

/** View binding of layout activity_privacy_update.xml (written by hand: no binding generator in this build). */
class ActivityPrivacyUpdateBinding(
    val root: View,
    val dismiss: Button,
    val openCallout: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPrivacyUpdateBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPrivacyUpdateBinding {
            // attachToRoot is false, so the returned view is the layout's root; the parent, if
            // any, receives it on the next line.
            val root = inflater.inflate(R.layout.activity_privacy_update, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityPrivacyUpdateBinding =
            ActivityPrivacyUpdateBinding(
                rootView,
                rootView.findViewById(R.id.dismiss),
                rootView.findViewById(R.id.openCallout)
            )
    }
}
