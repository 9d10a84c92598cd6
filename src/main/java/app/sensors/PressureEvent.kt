package app.sensors

/**
 * The packer forwards hPa as Double; null stays null.
 */
class PressureEvent(timestampMillis: Long) : SensorEvent2(timestampMillis) {
    var hPa: Float? = null
}
