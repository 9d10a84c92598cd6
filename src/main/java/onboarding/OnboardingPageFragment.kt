/*
 * Shows one onboarding page whose heading and body texts are string resource ids. newInstance puts
 * the ids into the arguments Bundle, onCreate copies them into headingRes and bodyRes, and
 * onCreateView sets them on the inflated views, so the values must be read in onCreate before the
 * view is built.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lorberio.lorberioCapture.databinding.FragmentOnboardingBinding

/**
 * Fragment for a single onboarding page.
 */
class OnboardingPageFragment : Fragment() {

    /**
     * Stays 0 if the fragment has no arguments.
     */
    var headingRes: Int = 0
    var bodyRes: Int = 0

    companion object {
        @JvmStatic
        fun newInstance(heading: Int, body: Int): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()
            val args = Bundle()
            // These keys must match the ones read back in onCreate.
            args.putInt("heading", heading)
            args.putInt("body", body)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            headingRes = it.getInt("heading")
            bodyRes = it.getInt("body")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        val binding = FragmentOnboardingBinding.inflate(inflater, container, false)
        binding.heading.setText(headingRes)
        binding.body.setText(bodyRes)
        return binding.root
    }
}
