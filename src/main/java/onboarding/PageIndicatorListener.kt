package onboarding

import android.view.View
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.lorberio.lorberioCapture.R

/**
 * Updates page indicator dots when the selected page changes.
 */
class PageIndicatorListener(val activity: OnboardingActivity) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        activity.currentPage = position

        // Each branch sets all four views because the pager can jump pages (for example from 0 to
        // 2), so no earlier state may be left behind.
        when (position) {
            0 -> {
                (activity.binding.e as ImageView).setImageResource(R.drawable.ob_page_selected)
                (activity.binding.f as ImageView).setImageResource(R.drawable.ob_page_unselected)
                (activity.binding.g as ImageView).setImageResource(R.drawable.ob_page_unselected)
                // Hidden only on the first page
                (activity.binding.c as ImageView).visibility = View.INVISIBLE
            }
            // Every position other than 0 or 1 falls to the else branch, so a fourth page would
            // show the same state as the third.
            1 -> {
                (activity.binding.e as ImageView).setImageResource(R.drawable.ob_page_unselected)
                (activity.binding.f as ImageView).setImageResource(R.drawable.ob_page_selected)
                (activity.binding.g as ImageView).setImageResource(R.drawable.ob_page_unselected)
                (activity.binding.c as ImageView).visibility = View.VISIBLE
            }
            else -> {
                (activity.binding.e as ImageView).setImageResource(R.drawable.ob_page_unselected)
                (activity.binding.f as ImageView).setImageResource(R.drawable.ob_page_unselected)
                (activity.binding.g as ImageView).setImageResource(R.drawable.ob_page_selected)
                (activity.binding.c as ImageView).visibility = View.VISIBLE
            }
        }
    }
}
