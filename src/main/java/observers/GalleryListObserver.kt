/*
 * Rebuilds the whole gallery list on each change and sets a span lookup for it. It then diffs the
 * new list against the adapter's current items, so only changed rows are redrawn, and finally
 * updates the empty state.
 */
package observers

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import app.gallery.GalleryDiffCallback
import app.gallery.GalleryItem
import app.gallery.GalleryListFragment
import app.gallery.GridSpanLookup
import com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaItem
import java.text.DateFormat
import java.util.Date

/**
 * Turns the rows (newest first) into the gallery list: a heading row for each day of dateModified,
 * followed by that day's media rows.
 */
class GalleryListObserver(private val fragment: GalleryListFragment, private val spanCount: Int) : Observer<List<MediaItem>> {

    override fun onChanged(list: List<MediaItem>?) {
        val items = ArrayList<GalleryItem>()
        val format = DateFormat.getDateInstance(DateFormat.LONG)
        var lastTitle: String? = null
        list?.forEachIndexed { index, media ->
            val title = media.dateModified?.let { format.format(Date(it)) }
            // Index 0 always gets a heading, because a null date there would equal the initial
            // null lastTitle. For example, two items of one day, then one of the next, give a
            // heading, two rows, a heading and one row.
            if (index == 0 || title != lastTitle) {
                items.add(GalleryItem(isHeading = true, title = title))
                lastTitle = title
            }
            items.add(GalleryItem(media))
        }

        // Headings span the whole row.
        fragment.layoutManager?.spanSizeLookup = GridSpanLookup(items, spanCount)

        // The diff is taken against the old items before they are replaced; computed after the
        // assignment, it would compare the new list with itself.
        val diff = DiffUtil.calculateDiff(GalleryDiffCallback(fragment.adapter.items, items))
        fragment.adapter.items = items
        diff.dispatchUpdatesTo(fragment.adapter)

        fragment.updateEmptyState(items)
    }
}
