/*
 * Turns accelerometer samples into a movement signal. Each sample after the first is compared with
 * the previous one. A per-axis rate of change at or above a threshold calls owner.onMovement().
 * The threshold rises as the reported sensor accuracy drops, and the previous sample lives in the
 * last* fields.
 */
package focus

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class AccelerometerListener(private val owner: MovementListener?) : SensorEventListener {
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var lastTimestamp: Long = 0
    private var firstSample = true
    /**
     * Starts as high accuracy until onAccuracyChanged reports otherwise, so only the base
     * threshold applies by default.
     */
    private var accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
            this.accuracy = accuracy
        }
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        when (sensorEvent.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                val x = sensorEvent.values[0]
                val y = sensorEvent.values[1]
                val z = sensorEvent.values[2]
                val timestamp = sensorEvent.timestamp
                // The first sample only seeds the last values; no rate is computed because there
                // is no earlier timestamp.
                if (firstSample) {
                    firstSample = false
                    lastX = x
                    lastY = y
                    lastZ = z
                } else {
                    // Event timestamps are nanoseconds, so dividing by 1e6 gives milliseconds. For
                    // example, a 20,000,000 ns gap gives deltaTime 20, and an x change of 1.5
                    // gives 0.075, above the 0.05 base threshold.
                    val deltaTime = (timestamp - lastTimestamp) / 1000f / 1000f
                    val velocityX = Math.abs(x - lastX) / deltaTime
                    val velocityY = Math.abs(y - lastY) / deltaTime
                    val velocityZ = Math.abs(z - lastZ) / deltaTime
                    // Lower sensor accuracy raises the movement threshold.
                    var threshold = 0.05f
                    threshold += if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                        0.01f
                    } else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                        0.02f
                    } else {
                        0.0f
                    }
                    // One axis over the threshold is enough, and the callback fires on every
                    // sample that qualifies.
                    if (velocityZ >= threshold || velocityY >= threshold || velocityX >= threshold) {
                        owner?.onMovement()
                    }
                    lastX = x
                    lastY = y
                    lastZ = z
                }
                // Updated on every sample, including the first, so the next delta is measured from
                // this one.
                lastTimestamp = sensorEvent.timestamp
            }

            else -> {
            }
        }
    }

    interface MovementListener {
        fun onMovement()
    }
}
