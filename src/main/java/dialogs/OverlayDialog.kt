/*
 * A dialog whose allow button starts the system request for the two Bluetooth permissions on the
 * host activity, stores the requested flag and closes itself.
 */
package dialogs

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.lorberio.lorberioCapture.R
import preferences.Preferences

/**
 * Explains the Bluetooth permissions (API 31+) used by the capture-time device scan, requests
 * them and records that the request was made, so the overlay is not shown again.
 */
class OverlayDialog() : DialogFragment() {

    /**
     * The activity that shows the overlay; the no-arg constructor is kept for re-creation.
     */
    constructor(activity: FragmentActivity) : this()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_bluetooth_overlay, container, false)
        view.findViewById<Button>(R.id.bluetoothAllow).setOnClickListener {
            // The request goes through the host activity, so the answer reaches that activity's
            // permission result callback with REQUEST_BLUETOOTH as its request code.
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                REQUEST_BLUETOOTH
            )
            // Written as soon as the request is made and whatever the user answers, so the flag
            // means the user was asked, not that the permissions were granted.
            Preferences.setBoolean(requireContext(), "bluetooth_permission_requested", true)
            dismiss()
        }
        return view
    }

    companion object {
        private const val REQUEST_BLUETOOTH = 4
    }
}
