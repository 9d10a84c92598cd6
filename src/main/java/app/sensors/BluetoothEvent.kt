package app.sensors

/**
 * Null when the broadcast carried no device.
 */
class BluetoothEvent(timestampMillis: Long) : SensorEvent2(timestampMillis) {
    var macAddress: String? = null
}
