/*
 * Shows a frameless dialog with a partner's intro title, body and emphasis text, taken from the
 * serialized "details" argument. The partner is read in onCreate, then used by onViewCreated and
 * onDismiss. The binding exists only between onCreateView and onDestroyView. On dismissal the
 * partner's id is added to the "mp_shown_overlays" preference set, and the hosting activity is
 * told if it listens for dismissals.
 */
package app.contactform

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import preferences.Preferences
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.FragmentMpInfoOverlayBinding

class PartnerOverlayFragment : DialogFragment() {
    private var binding: FragmentMpInfoOverlayBinding? = null
    lateinit var partner: RaldaFenDetails

    companion object {
        const val DEFAULT_STYLE: Int = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.confirm.setOnClickListener {
            dismiss()
        }
        binding!!.openCallout.setOnClickListener(PartnerInfoClickListener(this, 0))

        binding!!.heading.text = partner.introOverlayTitle
        binding!!.body.text = partner.introOverlayBody
        binding!!.emphasis.text = partner.introOverlayEmphasis
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before the dialog is built so the frameless tutorial style applies to
        // it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TutorialDialog)
        super.onCreate(savedInstanceState)

        // Retrieve arguments and deserialize
        arguments?.let {
            // The arguments must carry "details"; otherwise partner stays unset and its later
            // reads throw.
            partner = it.getSerializable("details") as RaldaFenDetails
        }
        // Back presses and outside taps do not close it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMpInfoOverlayBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        val context = requireContext()
        val partnerId = partner.id.toString()
        // Remember that this partner's overlay has been shown
        Preferences.getStringSet(context, "mp_shown_overlays")?.takeIf { it.isNotEmpty() }?.let {
            it.add(partnerId)
            Preferences.getSharedPreferences(context).edit().putStringSet("mp_shown_overlays", it)
                .apply()
        } ?: run {
            Preferences.getSharedPreferences(context).edit()
                .putStringSet("mp_shown_overlays", mutableSetOf(partnerId))
                .apply()
        }
        val activity = activity
        // The dismissal is passed on before the fragment's own handling.
        if (activity is DialogInterface.OnDismissListener) {
            activity.onDismiss(dialog)
        }
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
