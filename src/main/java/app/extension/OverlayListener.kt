/*
 * Reacts to an overlay's confirm and open-callout actions, alongside an extension.
 */
package app.extension

interface OverlayListener : ExtensionProvider {
    fun onConfirm()
    fun onOpenCallout()
}
