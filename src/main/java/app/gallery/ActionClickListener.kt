/*
 * Handles one of three click actions on the gallery screen, chosen by the integer passed in.
 * Action 0 opens this app's page in system settings, and action 1 asks GalleryActivity to open
 * capture or permissions. Any other value deletes the media whose ids are selected in the
 * fragment's adapter, then ends the activity's action mode. Deleting the stored files, the cache
 * copies and the database rows runs on an IO coroutine that is not tied to the fragment.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File

/**
 * Only 0 and 1 are named cases, so every other value takes the delete branch; ActionModeCallback
 * passes 2 for its confirm button.
 */
class ActionClickListener(private val fragment: OriginalsListFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // A "package" URI with this app's package name makes settings open this app's
                    // own detail page.
                    data = Uri.fromParts("package", fragment.requireContext().packageName, null)
                }
                fragment.startActivity(intent)
            }
            1 -> {
                (fragment.activity as GalleryActivity).openCaptureOrPermissions()
            }
            else -> {
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("files_deleted", null)

                // Heading rows have no media and are dropped by mapNotNull before the id test; for
                // example rows [heading, media 5, media 7] with selectedIds {7} give [media 7].
                val toDelete = fragment.adapter.items
                    .mapNotNull { it.media }
                    .filter { fragment.adapter.selectedIds.containsKey(it.id) }

                // deleteFiles only launches the work and returns at once; toDelete is built before
                // the action mode ends, which matters because ending it turns off editing and that
                // clears selectedIds.
                deleteFiles(toDelete)
                (fragment.activity as GalleryActivity).actionMode?.finish()
            }
        }
    }

    private fun deleteFiles(items: List<MediaItem>) {
        // The application context is taken before the coroutine, so the deletion goes on when
        // the user leaves the screen meanwhile.
        val context = fragment.requireContext().applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            items.forEach {
                // Every item needs a non-null path; a null one throws here and ends the coroutine
                // before the database rows are removed.
                val path = it.path!!
                val uri = Uri.parse(path)
                // Content URIs are deleted through the content resolver; a plain file path parses
                // with no "content" scheme and is deleted as a file.
                if (uri.scheme == "content") {
                    context.contentResolver.delete(uri, null, null)
                } else {
                    File(path).delete()
                }

                it.cleanUp(context)
            }

            // Rows are removed in one call by id, after all files; if getInstance returns null, no
            // rows are deleted.
            AppDatabase.getInstance(context)?.uploadDao()?.deleteByIds(items.map { it.id })
        }
    }

    /**
     * Deletes the item's cache copy (copyUriToCache names it after the content hash).
     */
    private fun MediaItem.cleanUp(context: Context) {
        // Without a content hash there is no cache copy to find; otherwise each known extension is
        // tried, and deleting a missing file just returns false.
        val hash = contentHash ?: return
        listOf(".jpg", ".mp4", ".3gp").forEach { File(context.cacheDir, hash + it).delete() }
    }
}
