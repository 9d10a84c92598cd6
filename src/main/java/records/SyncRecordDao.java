/*
 * Storage contract for queued sync records, which are read in pages of at most limit rows after a
 * given id.
 */
package records;

import entities.SyncRecord;

import java.util.List;

/**
 * Queued requests in syncRecords (implemented by SyncRecordStore).
 */
public interface SyncRecordDao {
	int getCount();

	List<SyncRecord> listAfter(long id, int limit);

	void insert(SyncRecord syncRecord);

	void delete(SyncRecord syncRecord);

	void clear();
}
