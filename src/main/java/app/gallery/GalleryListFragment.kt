/*
 * Base for gallery list screens. setupRecyclerView wires a grid, an adapter and a list observer
 * onto the given RecyclerView, and subclasses implement loadData to feed that observer.
 */
package app.gallery

import android.content.res.Configuration
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseListFragment
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem
import observers.GalleryListObserver

abstract class GalleryListFragment : BaseListFragment<GalleryItem>() {

    companion object {

        val DEFAULT_TYPE = 0
    }

    lateinit var adapter: GalleryAdapter

    lateinit var galleryListObs: Observer<List<MediaItem>>

    /**
     * Sets up the grid, the adapter and the list observer, then loads the data.
     */
    fun setupRecyclerView(recyclerView: RecyclerView) {

        this.recyclerView = recyclerView

        val orientation = resources.configuration.orientation

        // Portrait gives 3 columns; landscape or any other orientation gives 6.
        val spanCount = if (orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 6

        layoutManager = GridLayoutManager(context, spanCount)

        adapter = GalleryAdapter(arrayListOf())
        adapter.selectionListener = listener

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // galleryListObs must be assigned before loadData, because subclasses attach it there and
        // it is lateinit.
        galleryListObs = GalleryListObserver(this, spanCount)

        loadData()
    }
}
