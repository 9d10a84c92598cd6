package app.onboarding

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import app.onboarding.TutorialDialog.PageType
import com.lorberio.lorberioCapture.R

/**
 * Changes the page indicators, the highlight background image and the buttons when the page changes.
 */
class PageChangeListener(val fragment: TutorialDialog, val mode: Int, val size: Int) : ViewPager2.OnPageChangeCallback() {

    /**
     * Runs on every selection, including the first. Position must be a valid index into both pages
     * and the indicator children, so the two need the same count.
     */
    override fun onPageSelected(position: Int) {
        fragment.currentPage = position
        val binding = fragment.binding!!
        val indic = binding.indicators as LinearLayout
        // Set indicator highlight
        for (v in indic.children) {
            (v as ImageView).setImageResource(R.drawable.ob_page_unselected)
        }
        (indic.getChildAt(position) as ImageView).setImageResource(R.drawable.ob_page_selected)

        // Set highlight image
        val layout = binding.background
        // Exhaustive over PageType, so adding a type fails to compile until a background is chosen
        // here. Tap always passes 1 rather than mode.
        val background = when (fragment.pages[position]) {
            PageType.Preview -> BitmapDrawable(fragment.resources, createBackground(fragment.requireContext()))
            PageType.Marquee -> BitmapDrawable(fragment.resources, createHighlight(fragment.requireContext(), mode, size))
            PageType.Tap -> BitmapDrawable(fragment.resources, createHighlight(fragment.requireContext(), 1, size))
        }
        // A new bitmap is built and replaces the previous background on every page change.
        layout.background = background

        // Set button visibility and icons
        if (fragment.pages.size == 1) {
            // A single page shows only the done button. Skip, next and the indicators are hidden.
            binding.doneButton.visibility = View.VISIBLE
            binding.skipButton.visibility = View.INVISIBLE
            binding.nextButton.visibility = View.INVISIBLE
            binding.indicators.visibility = View.INVISIBLE
        } else if (position == 0) {
            binding.nextButton.setImageResource(R.drawable.ob_forward)
            binding.skipButton.visibility = View.INVISIBLE
        } else if (position > 0 && position < fragment.pages.size - 1) {
            binding.nextButton.setImageResource(R.drawable.ob_forward)
            binding.skipButton.visibility = View.VISIBLE
        } else if (position == fragment.pages.size - 1) {
            // On the last page, next shows the done icon. With two pages, position 1 lands here.
            binding.nextButton.setImageResource(R.drawable.ic_done)
            binding.skipButton.visibility = View.VISIBLE
        }
    }
}
