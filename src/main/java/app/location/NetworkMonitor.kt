/*
 * Wraps WifiManager for an on/off check and a one-shot snapshot of the connected network.
 */
package app.location

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Wi-Fi source of the SensorCollector, and the connected network for the metadata.
 * Needs ACCESS_WIFI_STATE.
 */
class NetworkMonitor(val context: Context) {
    /**
     * Taken from the application context, so holding it does not keep an Activity alive.
     */
    val wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    val isWifiEnabled: Boolean
        get() = wifiManager.isWifiEnabled

    /**
     * The network the device is connected to; the SSID without the quotes WifiInfo adds, so it
     * compares with ScanResult.SSID.
     */
    class WifiSnapshot(val bssid: String?, val ssid: String?, val frequency: Int, val rssi: Int)

    companion object {
        /**
         * Null when Wi-Fi is not connected.
         */
        fun currentWifi(context: Context): WifiSnapshot? {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifiManager.connectionInfo ?: return null
            // A networkId of -1 means no network is associated, even when connectionInfo is
            // returned.
            if (info.networkId == -1) return null
            // removeSurrounding strips quotes only when both ends have one: "Home" in quotes
            // becomes Home, while an unquoted SSID stays as it is.
            return WifiSnapshot(info.bssid, info.ssid?.removeSurrounding("\""), info.frequency, info.rssi)
        }
    }
}
