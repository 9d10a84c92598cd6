/*
 * Contract for reading and changing the records of captured media, mixing blocking calls with
 * LiveData streams for observers.
 */
package app.media2;

import androidx.lifecycle.LiveData;

import com.lorberio.lib.snapshot.api.PermittedContentHash;
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord;

import java.util.List;

/**
 * Captured media in mediaRecords (implemented by MediaRecordDaoImpl).
 */
public interface ComplianceDao {
  void insert(ComplianceRecord record);

  /**
   * Varargs, so one call updates any number of records, including none.
   */
  void update(ComplianceRecord... records);

  void delete(ComplianceRecord record);

  void deleteByPath(String path);

  void deleteByIds(List<Long> ids);

  void deleteAll();

  List<ComplianceRecord> getAll();

  /**
   * The LiveData methods are for observing. The List and single-record methods return their
   * results directly to the caller.
   */
  LiveData<List<ComplianceRecord>> observeAll();

  List<ComplianceRecord> getAllWithPath();

  ComplianceRecord getById(long id);

  ComplianceRecord getByContentHash(String hash);

  ComplianceRecord getOldestPendingType1();

  ComplianceRecord getOldestPendingType3();

  void deleteProcessing();

  void updatePermitted(String contentHash, boolean snapshotPermitted, String snapshotId);

  /**
   * Takes a whole batch of hashes in one call, as updatePermissions below does.
   */
  void denyPermission(List<String> zeroPermissionedHashes);

  void updatePermissions(List<PermittedContentHash> permittedContentHashes);

  LiveData<List<ComplianceRecord>> observeUnpermitted();

  void clearSnapshotIdByHash(String contentHash);

  void clearSnapshotId(String snapshotId);

  void clearSnapshotPermission(String snapshotId);
}
