/*
 * Shows a media item passed in the fragment arguments. When its file turns out to be missing, it
 * deletes the matching database record in the background and closes the activity. onCreate must
 * run first so the item is set before onFileNotFound reads it.
 */
package app.dradetor

import android.os.Bundle
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem
import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import app.media.display.PhotoDisplayFragment as BaseDisplayFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoDisplayFragment : BaseDisplayFragment() {

    /**
     * Stays uninitialized when arguments are null, and reading it then throws.
     */
    lateinit var mediaEntity: MediaItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast throws if the argument is missing or is not a MediaItem.
            mediaEntity = it.getSerializable("gallery_item") as MediaItem
        }
    }

    override fun onFileNotFound() {
        // The file is gone, so its database record is removed in the background
        CoroutineScope(Dispatchers.IO).launch {
            // Only the two known subtypes are deleted; any other MediaItem keeps its record.
            if (mediaEntity is ComplianceRecord) {
                val entity = mediaEntity as ComplianceRecord
                AppDatabase.getInstance(requireContext().applicationContext)?.uploadDao()?.delete(entity)
            } else if (mediaEntity is CaiEntity) {
                val entity = mediaEntity as CaiEntity
                AppDatabase.getInstance(requireContext().applicationContext)?.mediaDao()?.delete(entity)
            }
        }
        // Runs as soon as launch returns, without waiting for the deletion, which runs in its own
        // scope that is not tied to this fragment.
        activity?.finish()
    }
}
