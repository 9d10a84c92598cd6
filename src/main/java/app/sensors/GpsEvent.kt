package app.sensors

/**
 * Timestamp, lat and lon together are the collector's duplicate check.
 */
class GpsEvent(timestampMillis: Long) : SensorEvent2(timestampMillis) {
    var lat: Double? = null
    var lon: Double? = null
    var hAcc: Float? = null // horizontal accuracy
    var alt //z (altitude)
            : Double? = null
    var vel // velocity
            : Float? = null
    var vAcc // vertical accuracy
            : Float? = null
}
