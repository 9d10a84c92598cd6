/*
 * Access to caiFiles, with a live list and single deletes.
 */
package app.media2;

import androidx.lifecycle.LiveData;

import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity;

import java.util.List;

/**
 * Files with CAI data in caiFiles (implemented by MediaDaoImpl).
 */
public interface MediaDao {
  /**
   * The list comes newest first by dateModified.
   */
  LiveData<List<CaiEntity>> getAll();

  void delete(CaiEntity entity);
}
