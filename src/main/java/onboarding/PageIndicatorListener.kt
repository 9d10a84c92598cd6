/*
 * Keeps the onboarding screen in step with its pager as a page change callback. Each selection
 * stores the new index on the activity, then marks exactly one of three indicator images as
 * selected and the other two as unselected. The back control is invisible on page 0 and visible on
 * every other page.
 */
package onboarding

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.onboarding.OnboardingActivity

/**
 * Updates page indicator dots when the selected page changes.
 */
class PageIndicatorListener(val activity: OnboardingActivity) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        // Stored before the views change, so activity code can read the current page index.
        activity.currentPage = position

        when (position) {
            0 -> {
                activity.binding.indicator0.setImageResource(R.drawable.ob_page_selected)
                activity.binding.indicator1.setImageResource(R.drawable.ob_page_unselected)
                activity.binding.indicator2.setImageResource(R.drawable.ob_page_unselected)
                // Hidden only on the first page
                activity.binding.back.visibility = View.INVISIBLE
            }
            1 -> {
                activity.binding.indicator0.setImageResource(R.drawable.ob_page_unselected)
                activity.binding.indicator1.setImageResource(R.drawable.ob_page_selected)
                activity.binding.indicator2.setImageResource(R.drawable.ob_page_unselected)
                // Shown again here because page 0 left it invisible.
                activity.binding.back.visibility = View.VISIBLE
            }
            else -> {
                // Covers every position other than 0 or 1. Position 2 and any higher index all
                // select the third indicator.
                activity.binding.indicator0.setImageResource(R.drawable.ob_page_unselected)
                activity.binding.indicator1.setImageResource(R.drawable.ob_page_unselected)
                activity.binding.indicator2.setImageResource(R.drawable.ob_page_selected)
                activity.binding.back.visibility = View.VISIBLE
            }
        }
    }
}
