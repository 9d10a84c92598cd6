/*
 * Base fragment that holds a list's view references and a listener object forwarding adapter
 * events to overridable methods.
 */
package base

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemClickListener

/**
 * A fragment showing one list: subclasses load the data, show their empty state and react to taps.
 * The listener hands the adapter's tap and selection events to the fragment.
 */
abstract class BaseListFragment<T> : Fragment() {

    var recyclerView: RecyclerView? = null

    var layoutManager: GridLayoutManager? = null

    /**
     * Built with the fragment, before any view exists, so an adapter can be given it at any time.
     * Both calls go straight to the fragment's open methods.
     */
    val listener: ItemClickListener<T> = object : ItemClickListener<T> {
        override fun onItemSelected(item: T) {
            onItemClick(item)
        }

        override fun onSelectionChanged(count: Int) {
            this@BaseListFragment.onSelectionChanged(count)
        }
    }

    abstract fun loadData()

    abstract fun updateEmptyState(list: List<T>)

    /**
     * Does nothing by default, so taps are ignored unless a subclass overrides this.
     */
    open fun onItemClick(item: T) {
    }

    /**
     * Called with the selected count after each selection change; lists without a selection mode
     * ignore it.
     */
    open fun onSelectionChanged(count: Int) {
    }
}
