/*
 * Hands its model out as the ExtensionProvider extension; model is lateinit, so it must be
 * assigned before getExtension or the access throws.
 */
package mediametadata

import android.content.Context
import app.extension.ExtensionProvider
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.extensions.reactive.model.ReactImageExtensionModel

class ImageExtension(val context: Context) : ExtensionProvider {
    lateinit var model: ReactImageExtensionModel
    override fun getExtension(): ExtensionModel {
        return model
    }
}
