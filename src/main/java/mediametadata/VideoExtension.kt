/*
 * Supplies a video extension model through ExtensionProvider; model must be assigned before
 * getExtension, since reading an unset lateinit property throws.
 */
package mediametadata

import android.content.Context
import app.extension.ExtensionProvider
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactVideoExtensionModel

class VideoExtension(val context: Context) : ExtensionProvider {
    lateinit var model: ReactVideoExtensionModel
    override fun getExtension(): ExtensionModel {
        return model
    }
}
