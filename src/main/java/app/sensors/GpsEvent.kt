/*
 * Holds one location fix. @JvmField exposes every property to Java as a plain public field, and
 * each is null until set.
 */
package app.sensors

class GpsEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    @JvmField var lat: Double? = null
    @JvmField var lon: Double? = null
    @JvmField var hAcc: Float? = null // horizontal accuracy
    @JvmField var alt //z (altitude)
            : Double? = null
    @JvmField var vel // velocity
            : Float? = null
    @JvmField var vAcc // vertical accuracy
            : Float? = null
}
