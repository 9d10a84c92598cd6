/*
 * Base sensor event that stores its time as a Date.
 */
package app.sensors

import java.util.Date

/**
 * Milliseconds since the epoch become a Date, which the packer sorts on.
 */
open class PolledSensorEvent(timestampMillis: Long) {
    /**
     * Open, so subclasses may override it.
     */
    open var timestamp: Date = Date(timestampMillis)
}
