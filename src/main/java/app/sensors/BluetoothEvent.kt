/*
 * Records one discovered Bluetooth device by address, which is null when the broadcast carried no
 * device.
 */
package app.sensors

class BluetoothEvent(timestampMillis: Long) : PolledSensorEvent(timestampMillis) {
    var macAddress: String? = null
}
