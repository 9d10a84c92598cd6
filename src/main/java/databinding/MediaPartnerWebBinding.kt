/*
 * Inflates the partner web screen and binds its toolbar plus the included content layout, whose
 * WebView is found inside that content view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout media_partner_web, bound by RaldaFenWebActivity; [content] is its included
 * layout content_media_partner_web.
 */
class MediaPartnerWebBinding(
    @JvmField val root: LinearLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val content: Content
) {
    /** The views of layout content_media_partner_web. */
    class Content(@JvmField val root: View, @JvmField val webView: WebView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MediaPartnerWebBinding {
            val root = inflater.inflate(R.layout.media_partner_web, null, false)
            // The include is found first because the WebView is searched under it, not under the
            // whole root; a missing include throws before that search.
            val content = find<View>(root, R.id.content)
            return MediaPartnerWebBinding(root as LinearLayout, find(root, R.id.toolbar), Content(content, find(content, R.id.webView)))
        }

        // Fails as a generated binding does when the layout lacks the view.
        private fun <T : View> find(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
