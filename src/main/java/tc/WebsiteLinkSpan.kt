/*
 * A tap starts an ACTION_VIEW intent for a fixed address, which the system hands to an app that
 * can open it, such as a browser.
 */
package tc

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/**
 * Link on the website address in the secret-code explanation: opens the site in a browser.
 */
class WebsiteLinkSpan(val context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example")))
    }
}
