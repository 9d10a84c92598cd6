/*
 * Inflates or binds activity_permissions and holds its explanation text plus the grant and
 * settings buttons. Both inflate paths go through bind, and an id absent from the layout makes the
 * non-null constructor call throw.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lorberio.lorberioCapture.R

/** View binding of layout activity_permissions.xml (written by hand: no binding generator in this build). */
class ActivityPermissionsBinding(
    val root: View,
    val explanation: TextView,
    val grant: Button,
    val settings: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPermissionsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPermissionsBinding {
            // Not attached during inflate, so root is always the layout's own view; a requested
            // attach happens on the next line, and only if a parent is given.
            val root = inflater.inflate(R.layout.activity_permissions, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Looks each id up under rootView.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityPermissionsBinding =
            ActivityPermissionsBinding(
                rootView,
                rootView.findViewById(R.id.explanation),
                rootView.findViewById(R.id.grant),
                rootView.findViewById(R.id.settings)
            )
    }
}
