package app.onboarding

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import app.onboarding.TutorialDialog.Page
import com.lorberio.lorberioCapture.R

/**
 * Changes the page indicators, the highlight background image and the buttons when the page changes.
 */
class PageChangeListener(val fragment: TutorialDialog, val caiButtonIndex: Int, val maxButtons: Int) : ViewPager2.OnPageChangeCallback() {

    /**
     * Runs on every selection, including the first. Position must be a valid index into both pages
     * and the indicator children, so the two need the same count.
     */
    override fun onPageSelected(position: Int) {
        fragment.currentPage = position
        val binding = fragment.binding!!
        val indicators = binding.indicators
        // Set indicator highlight
        for (v in indicators.children) {
            (v as ImageView).setImageResource(R.drawable.ob_page_unselected)
        }
        (indicators.getChildAt(position) as ImageView).setImageResource(R.drawable.ob_page_selected)

        // Set highlight image
        val layout = binding.container
        // Exhaustive over Page, so adding a type fails to compile until a background is chosen
        // here. SS always passes 1 rather than caiButtonIndex.
        val background = when (fragment.pagesConfig[position]) {
            Page.MP -> BitmapDrawable(fragment.resources, HighlightBackground.createBackground(fragment.requireContext()))
            Page.CAI -> BitmapDrawable(fragment.resources, HighlightBackground.createCutoutBackground(fragment.requireContext(), caiButtonIndex, maxButtons))
            Page.SS -> BitmapDrawable(fragment.resources, HighlightBackground.createCutoutBackground(fragment.requireContext(), 1, maxButtons))
        }
        // A new bitmap is built and replaces the previous background on every page change.
        layout.background = background

        // Set button visibility and icons
        if (fragment.pagesConfig.size == 1) {
            // A single page shows only the done button. Skip, next and the indicators are hidden.
            binding.confirm.visibility = View.VISIBLE
            binding.back.visibility = View.INVISIBLE
            binding.forward.visibility = View.INVISIBLE
            binding.indicators.visibility = View.INVISIBLE
        } else if (position == 0) {
            binding.forward.setImageResource(R.drawable.ob_forward)
            binding.back.visibility = View.INVISIBLE
        } else if (position > 0 && position < fragment.pagesConfig.size - 1) {
            binding.forward.setImageResource(R.drawable.ob_forward)
            binding.back.visibility = View.VISIBLE
        } else if (position == fragment.pagesConfig.size - 1) {
            // On the last page, next shows the done icon. With two pages, position 1 lands here.
            binding.forward.setImageResource(R.drawable.ic_done)
            binding.back.visibility = View.VISIBLE
        }
    }
}
