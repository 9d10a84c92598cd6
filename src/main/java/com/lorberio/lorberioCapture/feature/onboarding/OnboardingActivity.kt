/*
 * Runs a three-page onboarding flow in a ViewPager2. The nested adapter builds each page fragment
 * from a title and body string pair. A PageIndicatorListener, registered on the pager, receives
 * the page changes. The back and forward buttons each get an OnboardingClickListener that holds
 * this activity and a code. currentPage begins at INITIAL_PAGE, the first page.
 */
package com.lorberio.lorberioCapture.feature.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.ActivityOnboardingBinding
import onboarding.OnboardingClickListener
import onboarding.OnboardingPageFragment
import onboarding.PageIndicatorListener

class OnboardingActivity : AppCompatActivity()
{
   lateinit var binding : ActivityOnboardingBinding
   /**
    * Starts at 0, matching the adapter's first position.
    */
   var currentPage = INITIAL_PAGE
   
   override fun onCreate(savedInstanceState : Bundle?)
   {
      super.onCreate(savedInstanceState)
      
      window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
      
      binding = ActivityOnboardingBinding.inflate(layoutInflater).also {
         setContentView(it.root)
      }
      
      binding.viewPager.adapter = OnboardingPagerAdapter(this)
      val listener = PageIndicatorListener(this)
      binding.viewPager.registerOnPageChangeCallback(listener)
      
      // The second argument is the only difference between the two listener instances: 0 for back,
      // 1 for forward.
      binding.back.setOnClickListener(OnboardingClickListener(this, 0))
      binding.forward.setOnClickListener(OnboardingClickListener(this, 1))
   }
   
   companion object
   {
      const val INITIAL_PAGE = 0
   }
   
   class OnboardingPagerAdapter(activity : FragmentActivity) : FragmentStateAdapter(activity)
   {
      /**
       * The page count is fixed at 3, so createFragment is asked only for positions 0 to 2.
       */
      override fun getItemCount(): Int { return 3 }
      override fun createFragment(position: Int): Fragment
      {
         return when(position)
         {
            0 -> OnboardingPageFragment.newInstance(R.string.ob_title_1, R.string.ob_body_1)
            1 -> OnboardingPageFragment.newInstance(R.string.ob_title_2, R.string.ob_body_2)
            else -> OnboardingPageFragment.newInstance(R.string.ob_title_3, R.string.ob_body_3)
         }
      }
   }
}
