/*
 * Takes the server's ownership answer and writes it into the compliance cache on an IO coroutine
 * not tied to any screen. Owned media go to updatePermissions first, then unowned media to
 * denyPermission. A null result changes nothing, and errors are only logged.
 */
package app.gallery

import android.util.Log

import app.media2.ComplianceDao
import snapshot.SnapshotCallback

import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.OwnershipResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class OwnershipCallback(private val cache: ComplianceDao): SnapshotCallback<OwnershipResponse> {
    override fun onSuccess(result: OwnershipResponse?) {
        if (result != null) {
            CoroutineScope(Dispatchers.IO).launch {
                result.ownedMedia.size
                result.unownedMedia.size
                // Owned media are written before unowned ones, so the two updates always run in
                // this order.
                cache.updatePermissions(result.ownedMedia)
                cache.denyPermission(result.unownedMedia)
            }
        }
    }

    override fun onError(exception: SnapshotException) {
        // The error is only logged; the cache keeps whatever permissions it already had.
        Log.e("GalleryUtils", "Ownership Query error " + exception.message)
    }
}
