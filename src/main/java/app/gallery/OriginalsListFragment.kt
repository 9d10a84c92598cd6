/*
 * Gallery screen of captured media. It inflates the list layout, wires the settings and capture
 * buttons and asks for storage access, then feeds the list from one database stream and passes
 * rows still awaiting a permission answer to a CallbackAdapter through another. Selection counts
 * start and finish the activity's ActionMode, and a tap opens DradeTorActivity.
 */
package app.gallery

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.gallery.GalleryActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import snapshot.SnapshotManager
import app.data.CallbackAdapter

/**
 * The captured media (mediaRecords), newest first, with day headings. Long press starts the
 * selection ActionMode; tap opens the viewer.
 */
class OriginalsListFragment : GalleryListFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_originals_list, container, false)
        // Both buttons use the same listener class; the second argument, 0 or 1, tells them apart.
        root.findViewById<View>(R.id.settingsButton).setOnClickListener(ActionClickListener(this, 0))
        root.findViewById<View>(R.id.captureButton).setOnClickListener(ActionClickListener(this, 1))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Storage is asked for through the activity (REQUEST_GALLERY), which shows this list
        // again once it is granted.
        if (!hasStoragePermission()) {
            // The request does not block: the list is still set up below, without waiting for the
            // answer.
            ActivityCompat.requestPermissions(requireActivity(),
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                GalleryActivity.REQUEST_GALLERY)
        }

        setupRecyclerView(view.findViewById<RecyclerView>(R.id.recyclerView))

        // Rows with a content hash and no ownership answer yet are checked with the server.
        val dao = AppDatabase.getInstance(requireContext())!!.uploadDao()
        // The !! throws when there is no database. The observer lives only as long as this view,
        // because it is tied to viewLifecycleOwner.
        dao.observeUnpermitted().observe(viewLifecycleOwner, CallbackAdapter(SnapshotManager(requireContext()), dao))
    }

    override fun loadData() {
        // When the database or DAO is null, no observer is attached and the list stays unfilled.
        // viewLifecycleOwner throws when there is no view, so this must run between onCreateView
        // and onDestroyView.
        val files = AppDatabase.getInstance(requireContext())?.uploadDao()?.observeAll()
        files?.observe(viewLifecycleOwner, galleryListObs)
    }

    override fun updateEmptyState(list: List<GalleryItem>) {
        val root = view ?: return
        val permitted = hasStoragePermission()
        // At most one placeholder shows. Without permission, the permission placeholder shows
        // whatever the list holds. With permission and zero items, the empty placeholder shows.
        // With permission and items, neither shows.
        root.findViewById<View>(R.id.permissionPlaceholder).visibility = if (permitted) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.emptyPlaceholder).visibility = if (permitted && list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(item: GalleryItem) {
        // The viewer gets the whole item under "item".
        val intent = Intent(requireContext(), DradeTorActivity::class.java)
            .putExtra("item", item)
        startActivity(intent)
    }

    override fun onSelectionChanged(count: Int) {
        val galleryActivity = activity as GalleryActivity
        // A later selection while a mode is already running changes nothing here; only the first
        // selection starts the mode. The cast throws if the host is not GalleryActivity.
        if (count > 0 && galleryActivity.actionMode == null) {
            adapter.editing = true
            galleryActivity.actionMode = galleryActivity.startActionMode(ActionModeCallback(this))
        } else if (count == 0) {
            // actionMode and editing are not reset here.
            galleryActivity.actionMode?.finish()
        }
    }

    /**
     * Only the read permission is checked, both for the request decision and for the placeholders.
     */
    private fun hasStoragePermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}
