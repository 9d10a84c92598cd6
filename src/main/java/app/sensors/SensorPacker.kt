/*
 * Converts the collected sensor events into the shared PolledSensors metadata object. Events are
 * sorted by timestamp and each is copied into the list for its type, so every output list is in
 * time order. Float readings widen to Double, and nulls stay null. A Wi-Fi event fans out into one
 * entry per scan. An empty input returns a bare PolledSensors without assigning the lists.
 */
package app.sensors

import android.text.TextUtils
import com.lorberio.lib.json.sharedMedataObjects.Accel
import com.lorberio.lib.json.sharedMedataObjects.ConnectedCellId
import com.lorberio.lib.json.sharedMedataObjects.GpsEntry
import com.lorberio.lib.json.sharedMedataObjects.Gyro
import com.lorberio.lib.json.sharedMedataObjects.LightMeter
import com.lorberio.lib.json.sharedMedataObjects.PolledSensors
import com.lorberio.lib.json.sharedMedataObjects.Pressure
import com.lorberio.lib.json.sharedMedataObjects.VisibleBluetooth
import com.lorberio.lib.json.sharedMedataObjects.VisibleWifi

object SensorPacker {
    fun toPolledSensors(sensors: List<PolledSensorEvent>): PolledSensors {
        val gpss = ArrayList<GpsEntry>()
        val lms = ArrayList<LightMeter>()
        val pms = ArrayList<Pressure>()
        val gyos = ArrayList<Gyro>()
        val accels = ArrayList<Accel>()
        val cells = ArrayList<ConnectedCellId>()
        val bts = ArrayList<VisibleBluetooth>()
        val wps = ArrayList<VisibleWifi>()
        if (!sensors.isEmpty()) {
            // sortedBy returns a new list and is stable, so the caller's list is untouched and
            // events with equal timestamps keep their order.
            val orderedSensors = sensors.sortedBy { it.timestamp }
            for (sensR in orderedSensors) {
                // Types are tested in turn; an event matching none of them is left out.
                if (sensR is GpsEvent) {
                    val gps = GpsEntry()
                    gps.lat = sensR.lat
                    gps.lon = sensR.lon
                    gps.hAcc = sensR.hAcc
                    gps.timestamp = sensR.timestamp
                    gps.alt = sensR.alt
                    gps.vAcc = sensR.vAcc
                    gps.vel = sensR.vel
                    gpss.add(gps)
                } else if (sensR is LightEvent) {
                    val lm = LightMeter()
                    // A null lux stays null through the safe call instead of becoming 0.
                    lm.value = sensR.lux?.toDouble()
                    lm.timestamp = sensR.timestamp
                    lms.add(lm)
                } else if (sensR is PressureEvent) {
                    val p = Pressure()
                    p.hPa = sensR.hPa?.toDouble()
                    p.timestamp = sensR.timestamp
                    pms.add(p)
                } else if (sensR is GyroEvent) {
                    val g = Gyro()
                    g.pitch = sensR.pitch?.toDouble()
                    g.roll = sensR.roll?.toDouble()
                    g.azimuth = sensR.azimuth?.toDouble()
                    g.timestamp = sensR.timestamp
                    gyos.add(g)
                } else if (sensR is AccelEvent) {
                    val accel = Accel()
                    accel.x = sensR.accelX?.toDouble()
                    accel.y = sensR.accelY?.toDouble()
                    accel.z = sensR.accelZ?.toDouble()
                    accel.timestamp = sensR.timestamp
                    accels.add(accel)
                } else if (sensR is CellEvent) {
                    val cell = ConnectedCellId()
                    // cellId and lac are copied as they are, nulls included.
                    cell.id = sensR.cellId
                    cell.lac = sensR.lac
                    cell.timestamp = sensR.timestamp
                    // A null or empty mccMnc becomes 0. "310260" parses to 310260, while text that
                    // is not a number throws, is logged and also becomes 0.
                    if (!TextUtils.isEmpty(sensR.mccMnc)) {
                        try {
                            cell.mccMnc = sensR.mccMnc!!.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            cell.mccMnc = 0
                        }
                    } else cell.mccMnc = 0
                    cells.add(cell)
                } else if (sensR is BluetoothEvent) {
                    val bt = VisibleBluetooth()
                    bt.mac = sensR.macAddress
                    bt.timestamp = sensR.timestamp
                    bts.add(bt)
                } else if (sensR is WifiEvent) {
                    // A null scan list adds nothing; a WifiEvent with three scans adds three
                    // VisibleWifi entries that share its timestamp.
                    if (sensR.wifiScans == null) continue
                    for (scan in sensR.wifiScans!!) {
                        val wp = VisibleWifi()
                        wp.freq = scan.frequency
                        wp.level = scan.level
                        wp.ssid = scan.ssid
                        wp.bssid = scan.bssid
                        wp.timestamp = sensR.timestamp
                        wps.add(wp)
                    }
                }
            }
            // All eight lists are assigned, even those left empty.
            val polledSensors = PolledSensors()
            polledSensors.accel = accels
            polledSensors.connectedCellId = cells
            polledSensors.gps = gpss
            polledSensors.lightMeter = lms
            polledSensors.pressure = pms
            polledSensors.gyro = gyos
            polledSensors.visibleBluetooth = bts
            polledSensors.visibleWifi = wps
            return polledSensors
        }
        return PolledSensors()
    }
}
