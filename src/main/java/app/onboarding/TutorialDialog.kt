/*
 * Shows a full-screen, non-cancelable tutorial dialog that pages through one or more tips over a
 * dim overlay with a highlighted hole. newInstance stores the page list and bottom-bar button
 * count in the arguments, onCreate reads them back, onCreateView builds the binding by hand, and
 * onViewCreated trims the page indicators, picks the overlay for the first page and wires the
 * pager and buttons. The binding lives only between onCreateView and onDestroyView.
 */
package app.onboarding

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorberio.lorberioCapture.R
import databinding.FragmentTutorialBinding
import preferences.Preferences

class TutorialDialog : DialogFragment() {
  var binding: FragmentTutorialBinding? = null

  enum class Page {
    MP, CAI, SS
  }

  var currentPage: Int = initialPage

  /**
   * Assigned only when arguments exist; onViewCreated reads it, so a dialog made without
   * newInstance fails there.
   */
  lateinit var pagesConfig: ArrayList<Page>

  var maxButtons = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    // The style must be set before the dialog is created, hence before super.onCreate.
    setStyle(STYLE_NO_FRAME, R.style.TutorialDialog_NonImmersive)

    super.onCreate(savedInstanceState)
    // Back presses and taps outside the dialog do not dismiss it.
    isCancelable = false

    arguments?.let {
      pagesConfig = it.getSerializable(PAGES_CONFIG) as ArrayList<Page>
      maxButtons = it.getInt(MAX_BUTTONS)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val rootView = inflater.inflate(R.layout.fragment_tutorial, container, false)
    // id of the first required view that is missing from the layout
    var missingId = R.id.back
    // Each lookup first records its id; a null result leaves run early, skipping the return, so
    // the code below reports that id.
    run {
      val back = rootView.findViewById<ImageView>(R.id.back) ?: return@run
      missingId = R.id.confirm
      val confirm = rootView.findViewById<View>(R.id.confirm) ?: return@run
      missingId = R.id.forward
      val forward = rootView.findViewById<FloatingActionButton>(R.id.forward) ?: return@run
      missingId = R.id.indicator_0
      val indicator0 = rootView.findViewById<ImageView>(R.id.indicator_0) ?: return@run
      missingId = R.id.indicator_1
      val indicator1 = rootView.findViewById<ImageView>(R.id.indicator_1) ?: return@run
      missingId = R.id.indicator_2
      val indicator2 = rootView.findViewById<ImageView>(R.id.indicator_2) ?: return@run
      missingId = R.id.indicator_3
      val indicator3 = rootView.findViewById<ImageView>(R.id.indicator_3) ?: return@run
      missingId = R.id.indicators
      val indicators = rootView.findViewById<LinearLayout>(R.id.indicators) ?: return@run
      val root = rootView as ConstraintLayout
      missingId = R.id.viewPager
      val viewPager = rootView.findViewById<ViewPager2>(R.id.viewPager) ?: return@run
      // The root ConstraintLayout fills two slots, so binding.container is the whole dialog view
      // and the overlay background covers all of it.
      binding = FragmentTutorialBinding(
        root,
        back,
        confirm,
        forward,
        indicator0,
        indicator1,
        indicator2,
        indicator3,
        indicators,
        root,
        viewPager,
      )

      return binding!!.root
    }
    val resourceName = rootView.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    // The layout has four indicator dots; GONE removes the unused ones from the row so the rest
    // stay together, e.g. two pages hide dots 3 and 2.
    if (pagesConfig.size == 2) {
      binding!!.indicators.getChildAt(3).visibility = GONE
      binding!!.indicators.getChildAt(2).visibility = GONE
    }

    if (pagesConfig.size == 3) {
      binding!!.indicators.getChildAt(3).visibility = GONE
    }

    // With three bottom-bar buttons the highlighted button is index 2, otherwise index 1.
    var caiButtonIndex = if(maxButtons == 3) 2 else 1

    // A single page needs no navigation, so only confirm shows; INVISIBLE keeps the hidden views'
    // space in the layout.
    if (pagesConfig.size == 1) {
      binding!!.confirm.visibility = VISIBLE
      binding!!.back.visibility = INVISIBLE
      binding!!.forward.visibility = INVISIBLE
      binding!!.indicators.visibility = INVISIBLE

      if (pagesConfig.get(0) === Page.MP) {
        binding!!.container.background = BitmapDrawable(
          getResources(),
          HighlightBackground.createBackground(requireContext()),
        )
      } else {
        binding!!.container.background = BitmapDrawable(
          getResources(),
          HighlightBackground.createCutoutBackground(
            requireContext(),
            caiButtonIndex,
            maxButtons
          ),
        )
      }
    } else {
      binding!!.confirm.visibility = GONE
    }

    // The first page picks the overlay: the top-right pill for MP, a bottom-bar circle at
    // caiButtonIndex for CAI, and one always at index 1 for SS.
    binding!!.container.background = when (pagesConfig.get(0)) {
      Page.MP -> BitmapDrawable(
        getResources(),
        HighlightBackground.createBackground(requireContext()),
      )

      Page.CAI -> BitmapDrawable(
        getResources(),
        HighlightBackground.createCutoutBackground(requireContext(),caiButtonIndex,maxButtons),
      )

      Page.SS -> BitmapDrawable(
        getResources(),
        HighlightBackground.createCutoutBackground(
          requireContext(),
          1,
          maxButtons,
      ))
    }

    // The adapter shows pages in pagesConfig order; the page change callback gets the same button
    // index and count.
    binding!!.viewPager.setAdapter(PagesAdapter(pagesConfig, requireActivity()))
    binding!!.viewPager.registerOnPageChangeCallback(
      PageChangeListener(
        this@TutorialDialog,caiButtonIndex,maxButtons
      ),
    )

    // All three buttons share one listener type, told apart by its code: 0 back, 1 forward, 2
    // confirm.
    binding!!.back.setOnClickListener(TutorialClickListener(this@TutorialDialog, 0))
    binding!!.forward.setOnClickListener(TutorialClickListener(this@TutorialDialog, 1))
    binding!!.confirm.setOnClickListener(TutorialClickListener(this@TutorialDialog, 2))
  }


  /**
   * Records a boolean in Preferences under a fixed key, one key per page.
   */
  fun markTutorialShown(page: Page) {
    when (page) {
      Page.MP -> Preferences.setBoolean(
        requireContext(),
        "media_partner_tutorial_shown",
        true,
      )

      Page.CAI -> Preferences.setBoolean(
        requireContext(),
        "cai_tutorial_shown",
        true,
      )

      Page.SS -> Preferences.setBoolean(
        requireContext(),
        "snapshot_tutorial_shown",
        true,
      )
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropped so the binding does not keep destroyed views; any later binding!! call would throw.
    binding = null
  }

  /**
   * Makes one TutorialFragment per entry with that page's heading and body strings; the third
   * argument is true only for CAI.
   */
  class PagesAdapter(val pages: List<Page>, activity: FragmentActivity) :
    FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
      return pages.size
    }

    override fun createFragment(position: Int): Fragment {
      return when (pages.get(position)) {
        Page.MP -> TutorialFragment.newInstance(
          R.string.heading_mp_tutorial,
          R.string.body_mp_tutorial,
          false,
        )
        Page.CAI -> TutorialFragment.newInstance(
          R.string.heading_cai_tutorial,
          R.string.body_cai_tutorial,
          true,
        )
        Page.SS -> TutorialFragment.newInstance(
          R.string.heading_ss_tutorial,
          R.string.body_ss_tutorial,
          false,
        )
      }
    }
  }

  companion object {
    private const val PAGES_CONFIG = "pages_config"
    private const val MAX_BUTTONS = "max_buttons"
    const val initialPage = 0


    /**
     * The set is copied into an ArrayList because it is Serializable for the Bundle; page order is
     * the set's iteration order and no page repeats.
     */
    fun newInstance(pages: Set<Page>, maxButtons: Int): TutorialDialog {
      val fragment = TutorialDialog()
      val args = Bundle()
      val pagesList = ArrayList(pages)
      args.putSerializable(PAGES_CONFIG, pagesList)
      args.putInt(MAX_BUTTONS, maxButtons)
      fragment.setArguments(args)
      return fragment
    }
  }
}
