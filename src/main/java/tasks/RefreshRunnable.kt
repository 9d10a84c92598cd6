/*
 * Finds the fragment by its originals tag. A missing fragment, one of another type, or one with no
 * view yet or any more is skipped.
 */
package tasks

import androidx.appcompat.app.AppCompatActivity
import app.gallery.GalleryListFragment

/**
 * Reloads the originals list, if it is shown and has its view.
 */
class RefreshRunnable(private val activity: AppCompatActivity) : Runnable {

    override fun run() {
        val fragment = activity.supportFragmentManager.findFragmentByTag("originals") as? GalleryListFragment
        if (fragment?.view != null) {
            fragment.loadData()
        }
    }
}
