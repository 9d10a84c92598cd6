/*
 * Returns the nonce of the record that dao.findLatestBefore gives for the timestamp, or null if
 * the table is empty or no record is found.
 */
package app.reactive

import entities.HeartbeatRecord
import records.HeartbeatDao

fun findNonce(dao: HeartbeatDao, timestamp: Long): String? {
    val hasRecords = dao.getCount() != 0L

    if (hasRecords) {
        val heartbeat: HeartbeatRecord? = dao.findLatestBefore(timestamp)
        "Record: $heartbeat".logd()

        return heartbeat?.nonce

    } else {
        return null
    }
}
