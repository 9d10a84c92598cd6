/*
 * Holds one accelerometer sample on three axes, each null until assigned.
 */
package app.sensors

class AccelEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var accelX: Float? = null
    var accelY: Float? = null
    var accelZ: Float? = null
}
