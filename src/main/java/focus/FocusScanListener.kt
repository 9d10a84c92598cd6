/*
 * Receives the focus scan's events; only a result carries data, as FocusPointData.
 */
package focus

import com.lorberio.lib.json.popd.FocusPointData

/**
 * Told by FocusController when a five-point scan starts, what it found, or that no scan is possible.
 */
interface FocusScanListener {
    fun onScanStarted()
    fun onScanResult(data: FocusPointData)
    fun onScanUnavailable()
}
