/*
 * One click handler shared by the tutorial's buttons, told apart by the action code.
 */
package app.onboarding

import android.view.View

/**
 * The tutorial's buttons: 0 back a page, 1 forward (on the last page it finishes), 2 done. Finishing
 * marks every configured page as shown and closes the dialog.
 */
class TutorialClickListener(private val dialog: TutorialDialog, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // binding must still be set when a button is clicked, or the !! throws.
        val pager = dialog.binding!!.viewPager
        when {
            action == 0 -> pager.currentItem -= 1
            // With three pages, forward from page 0 or 1 advances. From page 2 it falls to the
            // finish branch, as does any code other than 0 and 1.
            action == 1 && pager.currentItem < dialog.pagesConfig.size - 1 -> pager.currentItem += 1
            else -> {
                dialog.pagesConfig.forEach { dialog.markTutorialShown(it) }
                dialog.dismiss()
            }
        }
    }
}
