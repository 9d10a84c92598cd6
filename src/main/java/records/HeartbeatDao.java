package records;

import entities.Heartbeat2;

/**
 * Heartbeat nonces in heartbeats (implemented by HeartbeatStore).
 */
public interface HeartbeatDao {
	long getCount();

	void insert(Heartbeat2 heartbeat);

	Heartbeat2 findLatestBefore(long timestamp);

	void clear();
}
