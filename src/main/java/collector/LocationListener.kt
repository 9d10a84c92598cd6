/*
 * Single-method sink that a sensor source calls with each polled event.
 */
package collector

import app.sensors.PolledSensorEvent

/**
 * Receives the events a sensor source produces (LocationTracker sends GpsEvents).
 */
interface LocationListener {
    fun onEvent(sensorEvent: PolledSensorEvent)
}
