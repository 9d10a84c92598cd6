/*
 * Implements MediaDao with Room's runtime classes. A deletion adapter is built once in the
 * constructor, and the LiveData query is re-run by the database's InvalidationTracker whenever
 * caiFiles changes. Reads run on Room's query executor. delete must be called off the main thread
 * and commits in its own transaction.
 */
package app.media2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements MediaDao over the caiFiles table, in the same way MediaRecordDaoImpl serves
 * mediaRecords.
 */
public final class MediaDaoImpl implements MediaDao {
  public final RoomDatabase db;

  public final EntityDeletionOrUpdateAdapter<CaiEntity> deletionAdapter;

  public MediaDaoImpl(RoomDatabase __db) {
    this.db = __db;
    // The statement is reused for every delete. Its only placeholder is the row id, so the
    // entity's other fields do not matter.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CaiEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `caiFiles` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CaiEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public LiveData<List<CaiEntity>> getAll() {
    // DESC puts the newest first. SQLite sorts NULL dateModified lowest, so those rows come last.
    final String _sql = "SELECT * FROM caiFiles ORDER BY dateModified DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // With inTransaction set to false, the callable runs without a wrapping transaction. The
    // LiveData calls call() again each time caiFiles is invalidated while it has active observers.
    return db.getInvalidationTracker().createLiveData(new String[] {"caiFiles"}, false, new Callable<List<CaiEntity>>() {
      @Override
      public List<CaiEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Indexes are looked up by name, so column order does not matter. A missing column
          // throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final List<CaiEntity> _result = new ArrayList<CaiEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Nullable columns are checked before reading, so NULL maps to null rather than a
            // default value.
            final String _tmpPath = _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath);
            final String _tmpContentHash = _cursor.isNull(_cursorIndexOfContentHash) ? null : _cursor.getString(_cursorIndexOfContentHash);
            final int _tmpType = _cursor.getInt(_cursorIndexOfType);
            final Long _tmpDateModified = _cursor.isNull(_cursorIndexOfDateModified) ? null : _cursor.getLong(_cursorIndexOfDateModified);
            final CaiEntity _item = new CaiEntity(_tmpPath, _tmpContentHash, _tmpType, _tmpDateModified);
            // id is not a constructor parameter, so it is set afterwards.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping throws.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The shared query statement is released when the callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void delete(final CaiEntity entity) {
    // Unless main-thread queries are allowed, Room throws IllegalStateException when this is
    // called on the main thread or inside a suspending transaction.
    db.assertNotMainThread();
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      deletionAdapter.handle(entity);
      // Without this flag endTransaction rolls back, so an exception from handle leaves the row in
      // place. An id with no row deletes nothing.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
