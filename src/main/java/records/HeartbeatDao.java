/*
 * Storage contract for heartbeat records, which are read back by count or by a time bound and
 * wiped as a whole; the store supplies the queries.
 */
package records;

import entities.HeartbeatRecord;

/**
 * Heartbeat nonces in heartbeats (implemented by HeartbeatStore).
 */
public interface HeartbeatDao {
	long getCount();

	void insert(HeartbeatRecord heartbeat);

	HeartbeatRecord findLatestBefore(long timestamp);

	void clear();
}
