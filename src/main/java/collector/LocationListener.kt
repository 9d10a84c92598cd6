package collector

import app.sensors.SensorEvent2

/**
 * Receives the events a sensor source produces (LocationTracker sends GpsEvents).
 */
interface LocationListener {
    fun onEvent(sensorEvent: SensorEvent2)
}
