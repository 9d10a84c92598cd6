/*
 * Holds one ambient light reading in lux, null until assigned.
 */
package app.sensors

class LightEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var lux: Float? = null
}
