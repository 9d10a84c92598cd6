/*
 * Takes frames as nullable bytes, bitmap and size, plus raw byte data.
 */
package app.extension

import android.graphics.Bitmap

interface FrameListener : ExtensionProvider {
    fun onFrame(data: ByteArray?, bitmap: Bitmap?, width: Int?, height: Int?)
    fun onData(data: ByteArray)
}
