/*
 * Lets an implementer supply an ExtensionModel, or null when it has none.
 */
package app.extension

import com.lorberio.lib.extension.base.model.ExtensionModel

interface ExtensionProvider {
    fun getExtension(): ExtensionModel?
}
