/*
 * Binds the settings layout. inflate inflates it with no parent and resolves the toolbar, the
 * version text and the five row views through find. find throws NullPointerException with the
 * resource name when a view is missing.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout settings, bound by SettingsActivity.
 */
class SettingsBinding(
    @JvmField val root: LinearLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val versionCode: TextView,
    @JvmField val backupHelp: View,
    @JvmField val deleteData: View,
    @JvmField val openSourceLicenses: View,
    @JvmField val privacyPolicy: View,
    @JvmField val secretCode: View
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingsBinding {
            // With a null parent, the root's layout_ attributes are not applied at inflation, and
            // nothing is attached here.
            val root = inflater.inflate(R.layout.settings, null, false)
            // Arguments follow the constructor's order. Several fields share the type View, so a
            // swapped pair would still compile; any reorder there needs the same reorder here.
            return SettingsBinding(
                root as LinearLayout,
                find(root, R.id.toolbar),
                find(root, R.id.versionCode),
                find(root, R.id.backupHelp),
                find(root, R.id.deleteData),
                find(root, R.id.openSourceLicenses),
                find(root, R.id.privacyPolicy),
                find(root, R.id.secretCode)
            )
        }

        // Fails as a generated binding does when the layout lacks the view.
        private fun <T : View> find(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
