/*
 * Inflates or binds activity_secret_code and exposes its toolbar, explanation and code texts and
 * the export button. Both inflate overloads end in bind. An id absent from the layout makes the
 * non-null constructor parameter throw, so the error shows up at binding time.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorberio.lorberioCapture.R

/** View binding of layout activity_secret_code.xml (written by hand: no binding generator in this build). */
class ActivitySecretCodeBinding(
    val root: View,
    val toolbar: Toolbar,
    val explanation: TextView,
    val code: TextView,
    val exportButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySecretCodeBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivitySecretCodeBinding {
            // Inflated without attaching, so the layout's own root is returned. When
            // attachToParent is true it is added afterwards, and only if a parent exists.
            val root = inflater.inflate(R.layout.activity_secret_code, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Resolves every id once, under rootView.
         */
        @JvmStatic
        fun bind(rootView: View): ActivitySecretCodeBinding =
            ActivitySecretCodeBinding(
                rootView,
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.explanation),
                rootView.findViewById(R.id.code),
                rootView.findViewById(R.id.exportButton)
            )
    }
}
