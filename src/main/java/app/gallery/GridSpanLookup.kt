/*
 * Makes heading items fill a whole grid row and every other item one cell; with spanCount 3, a
 * heading takes 3 spans.
 */
package app.gallery

import androidx.recyclerview.widget.GridLayoutManager

class GridSpanLookup(val items: ArrayList<GalleryItem>, val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {

        if (items[position].isHeading)
            return spanCount
        return 1
    }
}
