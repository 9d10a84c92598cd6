/*
 * Builds the settings screen. It tints the status bar like the secret code screen, inflates the
 * layout and enables the toolbar up arrow. It then shows a formatted version line and gives each
 * of five rows a SettingsClickListener built from this activity and a distinct integer from 0 to
 * 4. The up arrow finishes the activity.
 */
package com.lorberio.lorberioCapture.feature.settings

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.SettingsBinding
import uc.SettingsClickListener

class SettingsActivity : AppCompatActivity() {
	companion object {
		const val NO_FLAGS = 0
	}

	private lateinit var binding: SettingsBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val window = window

		// status bar takes the toolbar colour with dark icons
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			window.statusBarColor = ContextCompat.getColor(this, R.color.toolbarBackground)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				window.decorView.windowInsetsController?.apply {
					setSystemBarsAppearance(
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
						WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
					)
				}
			} else {
				@Suppress("DEPRECATION")
				window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			}
		}
		binding = SettingsBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setSupportActionBar(binding.toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		// The version literal is inserted into the settings_version format string.
		val version = getString(R.string.settings_version, "1.12.3")

		binding.versionCode.text = version
		// The listeners differ only by this integer, so each row's number must stay paired with
		// its view.
		binding.backupHelp.setOnClickListener(SettingsClickListener(this, 4))
		binding.deleteData.setOnClickListener(SettingsClickListener(this, 3))
		binding.openSourceLicenses.setOnClickListener(SettingsClickListener(this, 2))
		binding.privacyPolicy.setOnClickListener(SettingsClickListener(this, 1))
		binding.secretCode.setOnClickListener(SettingsClickListener(this, 0))
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			finish()
		}
		return super.onOptionsItemSelected(item)
	}
}
