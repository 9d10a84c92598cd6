package app.sensors

/**
 * The packer forwards lux as Double; null stays null.
 */
class LightEvent(timestampMillis: Long) : SensorEvent2(timestampMillis) {
    var lux: Float? = null
}
