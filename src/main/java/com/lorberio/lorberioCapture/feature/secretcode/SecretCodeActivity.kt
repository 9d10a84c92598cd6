/*
 * Shows the secret code screen: it tints the status bar, sets up a toolbar with an up arrow,
 * passes this activity to loadSecretCode on an IO coroutine, and makes one phrase in the
 * explanation text a clickable link. The binding is assigned before that coroutine is launched.
 */
package com.lorberio.lorberioCapture.feature.secretcode

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.ActivitySecretCodeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tc.WebsiteLinkSpan
import android.text.method.LinkMovementMethod

class SecretCodeActivity : AppCompatActivity() {
	internal lateinit var binding: ActivitySecretCodeBinding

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
		binding = ActivitySecretCodeBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setSupportActionBar(binding.toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		// The IO dispatcher runs this off the main thread, so it may finish after onCreate
		// returns.
		CoroutineScope(Dispatchers.IO).launch {
			loadSecretCode(this@SecretCodeActivity)
		}
		// Setting the text with buffer type SPANNABLE makes the stored text a Spannable, which the
		// cast below relies on.
		binding.explanation.setText(
			getString(R.string.secret_code_explanation),
			TextView.BufferType.SPANNABLE
		)
		binding.explanation.highlightColor = Color.TRANSPARENT
		// make the website address in the explanation clickable
		val s = binding.explanation.text as Spannable
		val span = WebsiteLinkSpan(this)
		// The span covers only the first occurrence of this literal, so the explanation string
		// must contain it for start to be a valid index.
		val start = s.indexOf("app.example")
		val end = start + "app.example".length
		s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
		// lets the link span receive clicks
		binding.explanation.movementMethod = LinkMovementMethod.getInstance()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The up arrow closes the screen, but the item is still passed to the superclass.
		if (item.itemId == android.R.id.home) {
			finish()
		}
		return super.onOptionsItemSelected(item)
	}
}
