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
    /**
     * Groups events by concrete type into the matching output lists, each in timestamp order.
     */
    fun toPolledSensors(sensors: List<SensorEvent2>): PolledSensors {
        val gpss = ArrayList<GpsEntry>()
        val lms = ArrayList<LightMeter>()
        val pms = ArrayList<Pressure>()
        val gyos = ArrayList<Gyro>()
        val accels = ArrayList<Accel>()
        val cells = ArrayList<ConnectedCellId>()
        val bts = ArrayList<VisibleBluetooth>()
        val wps = ArrayList<VisibleWifi>()
        // Empty input returns a PolledSensors with no lists set, whereas non-empty input sets
        // every list, even empty ones.
        if (!sensors.isEmpty()) {
            // sortedBy is stable, so events with equal timestamps keep their input order.
            val orderedSensors = sensors.sortedBy { it.timestamp }
            for (sensR in orderedSensors) {
                if (sensR is GpsEvent) {
                    val gps = GpsEntry()
                    gps.setLat(sensR.lat)
                    gps.setLon(sensR.lon)
                    gps.setHAcc(sensR.hAcc)
                    gps.setTimestamp(sensR.timestamp)
                    gps.setAlt(sensR.alt)
                    gps.setVAcc(sensR.vAcc)
                    gps.setVel(sensR.vel)
                    gpss.add(gps)
                } else if (sensR is LightEvent) {
                    val lm = LightMeter()
                    lm.setValue(sensR.lux?.toDouble())
                    lm.setTimestamp(sensR.timestamp)
                    lms.add(lm)
                } else if (sensR is PressureEvent) {
                    val p = Pressure()
                    p.setHPa(sensR.hPa?.toDouble())
                    p.setTimestamp(sensR.timestamp)
                    pms.add(p)
                } else if (sensR is GyroEvent) {
                    val g = Gyro()
                    g.setPitch(sensR.pitch?.toDouble())
                    g.setRoll(sensR.roll?.toDouble())
                    g.setAzimuth(sensR.azimuth?.toDouble())
                    g.setTimestamp(sensR.timestamp)
                    gyos.add(g)
                } else if (sensR is AccelEvent) {
                    val accel = Accel()
                    accel.setX(sensR.accelX?.toDouble())
                    accel.setY(sensR.accelY?.toDouble())
                    accel.setZ(sensR.accelZ?.toDouble())
                    accel.setTimestamp(sensR.timestamp)
                    accels.add(accel)
                } else if (sensR is CellEvent) {
                    val cell = ConnectedCellId()
                    cell.setId(sensR.cellId)
                    cell.setLac(sensR.lac)
                    cell.setTimestamp(sensR.timestamp)
                    // A numeric string such as "310260" becomes 310260; empty or non-numeric gives
                    // 0 rather than failing the pack.
                    if (!TextUtils.isEmpty(sensR.mccMnc)) {
                        try {
                            cell.setMccMnc(sensR.mccMnc!!.toInt())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            cell.setMccMnc(0)
                        }
                    } else cell.setMccMnc(0)
                    cells.add(cell)
                } else if (sensR is BluetoothEvent) {
                    val bt = VisibleBluetooth()
                    bt.setMac(sensR.macAddress)
                    bt.setTimestamp(sensR.timestamp)
                    bts.add(bt)
                } else if (sensR is WifiEvent) {
                    // An event without a scan list adds nothing.
                    if (sensR.wifiScans == null) continue
                    for (scan in sensR.wifiScans!!) {
                        val wp = VisibleWifi()
                        wp.setFreq(scan.frequency)
                        wp.setLevel(scan.level)
                        wp.setSsid(scan.ssid)
                        wp.setBssid(scan.bssid)
                        // Every access point from one scan carries that scan's single timestamp.
                        wp.setTimestamp(sensR.timestamp)
                        wps.add(wp)
                    }
                }
            }
            val sensors1 = PolledSensors()
            sensors1.setAccel(accels)
            sensors1.setConnectedCellId(cells)
            sensors1.setGps(gpss)
            sensors1.setLightMeter(lms)
            sensors1.setPressure(pms)
            sensors1.setGyro(gyos)
            sensors1.setVisibleBluetooth(bts)
            sensors1.setVisibleWifi(wps)
            return sensors1
        }
        return PolledSensors()
    }
}
