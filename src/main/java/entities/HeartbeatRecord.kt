/*
 * A stored heartbeat nonce with its send time; id starts at 0.
 */
package entities

/**
 * One row of `heartbeats`: the nonce the server returned for a heartbeat sent at `timestamp`
 * (milliseconds).
 */
class HeartbeatRecord(
    @JvmField var nonce: String,
    @JvmField var timestamp: Long
) {
    @JvmField
    var id: Long = 0
}
