/*
 * Shows one web page under a toolbar. The url, title and name come from intent extras. The status
 * bar is styled light like the app's other screens, title and name become the toolbar title and
 * subtitle, and the url is loaded into the embedded WebView. The up button closes the activity.
 */
package com.lorberio.lorberioCapture.feature.raldafen

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R
import databinding.MediaPartnerWebBinding

class RaldaFenWebActivity: AppCompatActivity() {

    lateinit var binding: MediaPartnerWebBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no extras, or no "url" string, the !! throws and the activity fails during
        // onCreate. title and name may be absent.
        val url = intent?.extras?.getString("url")!!
        val title = intent?.extras?.getString("title")
        val name = intent?.extras?.getString("name")

        val w: Window = window

        // API 23 and up only. Below API 30 the older flag replaces all other systemUiVisibility
        // flags; from API 30 only the light-status-bar bit changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            w.statusBarColor = ContextCompat.getColor(this, R.color.toolbarBackground)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                w.decorView.windowInsetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }

        binding = MediaPartnerWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar just above having made the toolbar the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A missing title or name gives null here, which leaves that toolbar line empty. The title
        // goes through the action bar: set on the toolbar, the activity's label would replace it.
        supportActionBar!!.title = title
        binding.toolbar.subtitle = name

        // The url string goes to the WebView exactly as received in the intent.
        binding.content.webView.loadUrl(url)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes this screen and returns to whichever activity started it.
            android.R.id.home -> finish()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

}
