package app.gallery

import android.util.Log
import androidx.lifecycle.Observer
import app.media2.ComplianceDao
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import snapshot.SnapshotManager

/**
 * Asks the server which of the unchecked rows' contents this device owns; OwnershipCallback
 * writes the answer back into the rows.
 */
class OwnershipObserver(private val snapshotManager: SnapshotManager, private val dao: ComplianceDao) : Observer<List<ComplianceRecord>> {

    override fun onChanged(list: List<ComplianceRecord>?) {
        val records = list ?: return
        Log.d("GalleryUtils", "UncheckedSnapshot list changed " + records.size)
        // The rows come from observeUnpermitted, so every contentHash is set.
        val contentHashes = records.mapNotNull { it.contentHash }
        // An empty list sends no ownership request.
        if (contentHashes.isNotEmpty()) {
            snapshotManager.retrieveOwnershipList(contentHashes, OwnershipCallback(dao))
        }
    }
}
