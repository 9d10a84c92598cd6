/*
 * Callback from a list adapter to its host.
 */
package app.list

/**
 * Receives taps on list items and the number of selected items after each selection change.
 */
interface ItemClickListener<T> {
    fun onItemSelected(item: T)
    fun onSelectionChanged(count: Int)
}
