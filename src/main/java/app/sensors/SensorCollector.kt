/*
 * Gathers sensor events into one time-windowed list. Bluetooth discovery broadcasts, Wi-Fi scan
 * broadcasts and location callbacks all reach onEvent and end in addEvent. start creates the
 * sources and registers both receivers, and stop undoes this; each guards on started, so repeated
 * calls do nothing. addEvent keeps only recent events of each type, using a 150 s window while
 * recording and 30 s otherwise. A GPS fix that repeats the previous one's timestamp and position
 * is dropped.
 */
package app.sensors

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import app.location.LocationTracker
import app.location.NetworkMonitor
import app.location.SensorMonitor
import collector.LocationListener
import com.lorberio.lib.ExecutionMode
import java.util.Date

class SensorCollector( private val mode: ExecutionMode = ExecutionMode.FULL)
    : LocationListener {
    var locationSource : LocationTracker? = null
    var cellSource : SensorMonitor? = null
    var wifiSource : NetworkMonitor? = null
    var started = false
    /**
     * Chooses the pruning window in addEvent; the recording setter keeps it equal to recording,
     * but it can also be set on its own.
     */
    var highFrequency = false

    /**
     * While a video is recorded the longer, high-frequency sampling window is used.
     */
    var recording = false
        set(value) {
            field = value
            highFrequency = value
        }
    /**
     * Replaced by a new list whenever addEvent prunes, so a reference taken earlier stops seeing
     * later events.
     */
    var sensorEvents: MutableList<PolledSensorEvent> = mutableListOf<PolledSensorEvent>()

    inner class SensorReceiver( var filter: IntentFilter) : BroadcastReceiver() {
        // Both actions are ignored while wifiSource is null, which is before start and after stop.
        override fun onReceive(context: Context, intent: Intent) {if (wifiSource == null) return
            if (BT_ACTION == intent.action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                var be = BluetoothEvent(System.currentTimeMillis())
                be.macAddress = device?.address
                onEvent(be)
            }else
            if (WIFI_SCAN_ACTION == intent.action) {
                val we = WifiEvent(System.currentTimeMillis())
                val networkMonitor = wifiSource!!
                val wifiScans: MutableList<WifiEvent.WifiScan> = ArrayList<WifiEvent.WifiScan>()
                // With Wi-Fi off the event is still sent, carrying an empty list.
                if (networkMonitor.isWifiEnabled) {
                    val currentWifi = NetworkMonitor.currentWifi(networkMonitor.context)

                    for ( scan in networkMonitor.wifiManager.scanResults ) {
                        val wifi = WifiEvent.WifiScan()
                        // Readings with level 0 or a non-positive frequency are skipped; one at
                        // -60 on 2412 is kept.
                        if (scan.level == 0 || scan.frequency <= 0) continue
                        wifi.frequency = scan.frequency
                        wifi.level = scan.level
                        wifi.bssid = scan.BSSID
                        wifi.ssid = scan.SSID

                        if (currentWifi != null && wifi.ssid == currentWifi.ssid &&
                            scan.BSSID == currentWifi.bssid
                        ) {
                        }

                        wifiScans.add(wifi)
                    }
                }

                we.wifiScans = wifiScans
                onEvent(we)
                return
            }
        }
    }

    /**
     * One receiver per action; both share onReceive and are registered and unregistered together.
     */
    val receivers = arrayOf(SensorReceiver(IntentFilter(BT_ACTION)), SensorReceiver(IntentFilter(WIFI_SCAN_ACTION)))

    /**
     * Starts the Wi-Fi, cell and (with the permission) location sources and registers the
     * receivers; a second call while started does nothing.
     */
    fun start(context: Context) {
        if (started) return
        wifiSource = NetworkMonitor(context)
        cellSource = SensorMonitor(context)
        // Without fine location permission no tracker is created, so no location events arrive.
        if (hasLocationPermission(context)) {
            locationSource = LocationTracker(context, this)
        }
        for (receiver in receivers) {
            context.registerReceiver(receiver, receiver.filter)
        }
        started = true
    }

    /**
     * Unregisters the receivers, ends the location updates and drops the sources.
     */
    fun stop(context: Context) {
        if (!started) return
        for (receiver in receivers) {
            context.unregisterReceiver(receiver)
        }
        locationSource?.let { it.fusedClient.removeLocationUpdates(it.locationCallback) }
        locationSource = null
        cellSource = null
        wifiSource = null
        started = false
    }

    override fun onEvent(sensorEvent: PolledSensorEvent) {
        if (sensorEvent is GpsEvent) {
            // Finds the most recently added GpsEvent; events of other types added after it are
            // passed over.
            val prevGpsEvent : GpsEvent? = sensorEvents.findLast { it as? GpsEvent != null } as? GpsEvent
            if (prevGpsEvent == null) {
                addEvent(sensorEvent)
                return
            }
            // Only an exact repeat is dropped, meaning the same timestamp, lat and lon. A fix at
            // the same time but with lat 1.0 instead of 1.1 is kept.
            if (prevGpsEvent.timestamp == sensorEvent.timestamp && prevGpsEvent.lat == sensorEvent.lat &&
                prevGpsEvent.lon == sensorEvent.lon) {
                return
            }
            addEvent(sensorEvent)
            return
        }
        addEvent(sensorEvent)
    }

    fun hasLocationPermission(context: Context) =
        if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.M) {
        val rc = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        if (rc == PackageManager.PERMISSION_GRANTED) true
        else false
    } else true

    @Synchronized private fun <T : PolledSensorEvent> addEvent(sensorEvent: T) {
        sensorEvents.add(sensorEvent)
        val samplingWindowMillis = if (highFrequency) SAMPLING_WINDOW_HIGH_FRQ else SAMPLING_WINDOW_LOW_FRQ
        val windowLowerBound = Date(sensorEvent.timestamp.time - samplingWindowMillis)
        // While the oldest event is still inside the window there is nothing to drop.
        if (sensorEvents.first().timestamp.after(windowLowerBound)) {
            return
        }
        // Drop events of the same type that fall before the sampling window
        sensorEvents = sensorEvents.filterNot { it::class == sensorEvent::class && windowLowerBound.after(it.timestamp) }.toMutableList()
    }
    companion object {
        private const val WIFI_SCAN_ACTION = WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
        private const val BT_ACTION = BluetoothDevice.ACTION_FOUND
        /**
         * Window lengths in milliseconds, subtracted from the event's Date time: 150 s and 30 s.
         */
        private const val SAMPLING_WINDOW_HIGH_FRQ = 150000
        private const val SAMPLING_WINDOW_LOW_FRQ = 30000
    }
}
