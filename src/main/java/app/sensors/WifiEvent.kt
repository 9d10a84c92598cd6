/*
 * Carries the access points seen in one Wi-Fi scan; a null list and an empty list are kept
 * distinct.
 */
package app.sensors

class WifiEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var wifiScans: List<WifiScan>? = null

    class WifiScan {
        var frequency = 0
        var level = 0
        var ssid: String? = null
        var bssid: String? = null
    }
}
