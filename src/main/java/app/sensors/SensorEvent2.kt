package app.sensors

import java.util.Date

/**
 * Milliseconds since the epoch become a Date, which the packer sorts on.
 */
open class SensorEvent2(timestampMillis: Long) {
    open var timestamp: Date = Date(timestampMillis)
}
