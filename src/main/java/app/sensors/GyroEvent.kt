/*
 * Holds one orientation sample as pitch, roll and azimuth, each nullable.
 */
package app.sensors

class GyroEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var pitch: Float? = null
    var roll: Float? = null
    var azimuth: Float? = null
}
