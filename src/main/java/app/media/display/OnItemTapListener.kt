package app.media.display

/**
 * The host activity of both display fragments must implement this; onAttach enforces it.
 */
interface OnItemTapListener {

    /**
     * Called when an item is tapped
     */
    fun onItemTap()
}
