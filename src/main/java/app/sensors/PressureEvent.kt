/*
 * Holds one barometric pressure reading in hPa, null until assigned.
 */
package app.sensors

class PressureEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var hPa: Float? = null
}
