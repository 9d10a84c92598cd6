/*
 * Resumes a suspended coroutine with the scanned file's content URI, or with null when the scanner
 * returns none.
 */
package app.media3

import android.media.MediaScannerConnection
import android.net.Uri
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MediaScanCallback(val continuation: Continuation<Uri?>) :
        MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String, uri: Uri?) {
        continuation.resume(uri)
    }
}
