/*
 * Shows one tutorial page with a heading, body text and an optional beta label. newInstance stores
 * two string resource ids and the flag in the arguments bundle. onCreate reads them back into
 * fields, and onViewCreated applies them to the bound views. The binding is set only between
 * onCreateView and onDestroyView.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.FragmentTutorialTextBinding

/**
 * A fragment with a heading and explanation.
 */
class TutorialFragment : Fragment() {
    private var headingRes: Int = 0
    private var bodyRes: Int = 0
    private var betaFlag: Boolean = false

    private var binding: FragmentTutorialTextBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written in newInstance; a missing key reads back as 0 or
        // false.
        arguments?.let {
            headingRes = it.getInt("heading")
            bodyRes = it.getInt("body")
            betaFlag = it.getBoolean("beta")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tutorial_text, container, false)
        binding = FragmentTutorialTextBinding.bind(view)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.heading.setText(headingRes)
        binding!!.body.setText(bodyRes)
        // The label is only ever made visible here, so when the flag is false its visibility from
        // the layout stays in effect.
        if (betaFlag) {
            binding!!.betaLabel.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old views, so the !! uses above hold only while a view
        // exists.
        binding = null
    }

    companion object {
        /**
         * @param betaFlag Toggle for displaying a "Beta" label.
         */
        fun newInstance(headingRes: Int, bodyRes: Int, betaFlag: Boolean) = TutorialFragment().apply {
            // The arguments bundle is kept when the fragment is recreated, which lets onCreate
            // restore the same values.
            arguments = Bundle().apply {
                putInt("heading", headingRes)
                putInt("body", bodyRes)
                putBoolean("beta", betaFlag)
            }
        }
    }
}
