/*
 * Moves the onboarding pager back or forward and, past the last page, completes onboarding.
 */
package onboarding

import android.content.Intent
import android.view.View
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.consent.PermissionsActivity
import com.lorberio.lorberioCapture.feature.onboarding.OnboardingActivity
import preferences.Preferences

/**
 * Back (0) and forward (1) of the onboarding pager. Forward on the last page finishes onboarding:
 * it records `privacy_accepted`, which SplashActivity checks, and goes on to the permissions step.
 */
class OnboardingClickListener(val activity: OnboardingActivity, val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val pager = activity.binding.viewPager
        when (action) {
            0 -> pager.currentItem = pager.currentItem - 1
            1 -> {
                // With no adapter the count is 0, so forward finishes at once; with three pages,
                // forward on index 2 finishes.
                val count = pager.adapter?.itemCount ?: 0
                if (pager.currentItem < count - 1) {
                    pager.currentItem = pager.currentItem + 1
                } else {
                    Preferences.putBoolean(activity, "privacy_accepted", true)
                    // The app reads the flag only when it initializes, so the SDK work is started here.
                    LorberioCaptureApp.fromContext(activity).lorberio.scheduleWorkers(true)
                    val intent = Intent(activity, PermissionsActivity::class.java)
                    // The launching intent's data is passed on to the permissions step, and
                    // onboarding is finished so back does not return to it.
                    intent.data = activity.intent.data
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }
}
