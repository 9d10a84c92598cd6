/*
 * Maps ComplianceRecord objects to rows of the mediaRecords table and back, for the ComplianceDao
 * interface. Writes go through three entity adapters, seven reusable fixed-SQL statements held as
 * fields, and two statements built per call for variable-length IN lists. Reads turn each cursor
 * row into a ComplianceRecord by one shared column mapping, in which integer columns become
 * booleans and nullable columns may come back as null. observeAll and observeUnpermitted return
 * LiveData that reruns its query when mediaRecords changes. updatePermissions applies a list of
 * permission results by calling updatePermitted for each entry inside one outer transaction.
 */
package app.media2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.lorberio.lib.snapshot.api.PermittedContentHash;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Implements ComplianceDao over the mediaRecords table. Every write calls db.assertNotSuspendingTransaction() and db.beginTransaction(), runs
 * its statement in a try block that ends with db.setTransactionSuccessful(), and calls db.endTransaction() in finally. db.endTransaction()
 * therefore runs even when the statement throws, and db.setTransactionSuccessful() only runs after it succeeds.
 */
public final class MediaRecordDaoImpl implements ComplianceDao {
  /**
   * The one database that every adapter, shared statement and query in this class is bound to. The
   * constructor builds the anonymous adapters and statements against it, and the LiveData
   * callables read from it inside call().
   */
  public final RoomDatabase db;

  /**
   * Writes all nine columns with INSERT OR REPLACE. Only insert uses it.
   */
  public final EntityInsertionAdapter<ComplianceRecord> insertionAdapter;

  /**
   * Deletes one row by the id of the record passed in. No other field of the record is read.
   */
  public final EntityDeletionOrUpdateAdapter<ComplianceRecord> deletionAdapter;

  /**
   * Rewrites all nine columns of the row whose id equals the record's id. Only update uses it.
   */
  public final EntityDeletionOrUpdateAdapter<ComplianceRecord> updateAdapter;

  /**
   * Each of the following holds one fixed SQL string. Its statement is taken with acquire() and always
   * passed back to release() in a finally block.
   */
  public final SharedSQLiteStatement deleteByPathStatement;

  /**
   * Removes every row. deleteAll uses it.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  /**
   * Sets snapshotPermitted and snapshotId on every row with a given contentHash. updatePermitted
   * uses it.
   */
  public final SharedSQLiteStatement updatePermittedStatement;

  /**
   * Clears snapshotId on rows chosen by contentHash. clearSnapshotIdByHash uses it.
   */
  public final SharedSQLiteStatement clearSnapshotIdByHashStatement;

  /**
   * Clears snapshotId on rows chosen by their current snapshotId. clearSnapshotId uses it.
   */
  public final SharedSQLiteStatement clearSnapshotIdStatement;

  /**
   * Clears both snapshotId and snapshotPermitted on rows chosen by snapshotId.
   * clearSnapshotPermission uses it.
   */
  public final SharedSQLiteStatement clearSnapshotPermissionStatement;

  /**
   * Removes every row whose processing flag is 1. deleteProcessing uses it.
   */
  public final SharedSQLiteStatement deleteProcessingStatement;

  /**
   * Each anonymous object here supplies its SQL text. The adapters also map a ComplianceRecord
   * onto the statement's numbered positions.
   */
  public MediaRecordDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<ComplianceRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL in place of an id of 0, so a record whose id is still 0 goes in
        // with a NULL id, while any other id is written as it is. OR REPLACE means a row that
        // conflicts on a unique or primary key is replaced by this one instead of the insert
        // failing.
        return "INSERT OR REPLACE INTO `mediaRecords` (`id`,`path`,`contentHash`,`processing`,`snapshotPermitted`,`snapshotId`,`type`,`dateModified`,`localCaiEligible`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComplianceRecord value) {
        // Positions follow the column list in createQuery: 1 id, 2 path, 3 contentHash, 4
        // processing, 5 snapshotPermitted, 6 snapshotId, 7 type, 8 dateModified, 9
        // localCaiEligible. Reordering one side without the other puts values into the wrong
        // columns.
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getContentHash() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContentHash());
        }
        // processing is stored as 1 for true and 0 for false. deleteProcessing and the
        // getOldestPending queries match on the stored 1.
        final int _tmp = value.getProcessing() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // snapshotPermitted has three states: null binds SQL NULL, true binds 1 and false binds 0.
        // The NULL state is the one observeUnpermitted and denyPermission select on.
        final Integer _tmp_1 = value.getSnapshotPermitted() == null ? null : (value.getSnapshotPermitted() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getSnapshotId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSnapshotId());
        }
        stmt.bindLong(7, value.getType());
        if (value.getDateModified() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getDateModified());
        }
        // localCaiEligible is stored the same way as processing: 1 for true, 0 for false.
        final int _tmp_2 = value.getLocalCaiEligible() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ComplianceRecord>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row is deleted. A record whose id matches no row deletes
        // nothing.
        return "DELETE FROM `mediaRecords` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComplianceRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ComplianceRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement instead of replacing another
        // row, unlike the OR REPLACE used by the insert.
        return "UPDATE OR ABORT `mediaRecords` SET `id` = ?,`path` = ?,`contentHash` = ?,`processing` = ?,`snapshotPermitted` = ?,`snapshotId` = ?,`type` = ?,`dateModified` = ?,`localCaiEligible` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComplianceRecord value) {
        // Positions 1 to 9 are bound in the same order and with the same null and boolean handling
        // as the insert adapter.
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getContentHash() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContentHash());
        }
        final int _tmp = value.getProcessing() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final Integer _tmp_1 = value.getSnapshotPermitted() == null ? null : (value.getSnapshotPermitted() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getSnapshotId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSnapshotId());
        }
        stmt.bindLong(7, value.getType());
        if (value.getDateModified() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getDateModified());
        }
        final int _tmp_2 = value.getLocalCaiEligible() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        // Position 10 is the WHERE id. It is bound to the same id as position 1, so the id column
        // keeps its value, and a record whose id matches no row updates nothing.
        stmt.bindLong(10, value.getId());
      }
    };
    this.deleteByPathStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // path = ? matches only rows whose path equals the bound text. A row with a NULL path is
        // never matched by =.
        final String _query = "DELETE FROM mediaRecords WHERE path = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table goes.
        final String _query = "DELETE FROM mediaRecords";
        return _query;
      }
    };
    this.updatePermittedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Positions are 1 snapshotPermitted, 2 snapshotId, 3 contentHash. Every row that shares
        // the hash is updated, not just the first.
        final String _query = "UPDATE mediaRecords SET snapshotPermitted = ?, snapshotId = ? WHERE contentHash = ?";
        return _query;
      }
    };
    this.clearSnapshotIdByHashStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // snapshotPermitted is left as it is; only snapshotId is cleared, on rows chosen by hash.
        final String _query = "UPDATE mediaRecords SET snapshotId = null WHERE contentHash = ?";
        return _query;
      }
    };
    this.clearSnapshotIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the same column as the statement above, but chooses rows by their current
        // snapshotId.
        final String _query = "UPDATE mediaRecords SET snapshotId = null WHERE snapshotId = ?";
        return _query;
      }
    };
    this.clearSnapshotPermissionStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // snapshotPermitted is reset to NULL as well, so each affected row that has a contentHash
        // shows up again in observeUnpermitted.
        final String _query = "UPDATE mediaRecords SET snapshotId = null, snapshotPermitted = null WHERE snapshotId = ?";
        return _query;
      }
    };
    this.deleteProcessingStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the same rows that getOldestPendingType1 and getOldestPendingType3 draw from,
        // plus processing rows of any other type.
        final String _query = "DELETE FROM mediaRecords WHERE processing = 1";
        return _query;
      }
    };
  }

  /**
   * Adds or replaces one row. assertNotMainThread comes first, so a call from the main thread
   * fails before any transaction is opened.
   */
  @Override
  public void insert(final ComplianceRecord record) {
    db.assertNotMainThread();
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(record);
      // db.setTransactionSuccessful() is reached only if the insert returned normally. db.endTransaction() runs in either case.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes every record passed in over the row with its id, all within one transaction. Either
   * every record's update commits, or none does if one of them throws.
   */
  @Override
  public void update(final ComplianceRecord... records) {
    db.assertNotMainThread();
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // One statement is reused for every record (handleMultiple). Each pass rebinds all ten
      // positions before executeUpdateDelete(), so no value carries over from the previous record.
      // An empty array binds and runs nothing. The statement is passed back in an inner finally,
      // before db.endTransaction(), even if a record throws partway through.
      updateAdapter.handleMultiple(records);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes the row with the record's id. Only the id is bound.
   */
  @Override
  public void delete(final ComplianceRecord record) {
    db.assertNotMainThread();
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      deletionAdapter.handle(record);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes every row whose path is exactly this text, in one transaction.
   */
  @Override
  public void deleteByPath(final String path) {
    db.assertNotMainThread();
    // The statement is taken and bound before db.beginTransaction(). In the finally block it is passed back only
    // after db.endTransaction().
    final SupportSQLiteStatement _stmt = deleteByPathStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, path);
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByPathStatement.release(_stmt);
    }
  }

  /**
   * Deletes the rows whose id is in the list, with one statement sized to the list. An empty list
   * gives IN (), which SQLite accepts and which matches no row. A duplicate id is bound twice, but
   * its row is still deleted once.
   */
  @Override
  public void deleteByIds(final List<Long> ids) {
    db.assertNotMainThread();
    StringBuilder _sb = new StringBuilder();
    _sb.append("DELETE FROM mediaRecords WHERE id IN (");
    final int _inputSize = ids.size();
    // StringUtil.appendPlaceholders receives the list size, and the loop below binds exactly that many values starting at
    // 1. For example, three ids fill positions 1, 2 and 3.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    // The statement is compiled per call because its SQL text changes with the list size, so it
    // cannot be one of the shared fixed-SQL statements.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    // Each element is unboxed to a primitive long. A null element therefore throws
    // NullPointerException here, before the transaction begins.
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Empties the mediaRecords table. The statement is taken before beginTransaction and passed back
   * after endTransaction, the same order as deleteByPath.
   */
  @Override
  public void deleteAll() {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Returns every row as a new list, newest dateModified first. An empty table gives an empty
   * list, never null. SQLite orders NULL below any number, so rows with a NULL dateModified come
   * last here.
   */
  @Override
  public List<ComplianceRecord> getAll() {
    final String _sql = "SELECT * FROM mediaRecords ORDER BY dateModified DESC";
    // The 0 is the number of bind arguments this query takes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // instead of producing records with misplaced values.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
      // The list is sized up front to the cursor's row count.
      final List<ComplianceRecord> _result = new ArrayList<ComplianceRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ComplianceRecord _item;
        final String _tmpPath;
        // Each nullable text column is checked with isNull first, so a NULL stays null instead of
        // being read through getString.
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpContentHash;
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _tmpContentHash = null;
        } else {
          _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        final boolean _tmpProcessing;
        final int _tmp;
        // processing is read as an int, and any nonzero value counts as true: a stored 1 reads
        // true and 0 reads false.
        _tmp = _cursor.getInt(_cursorIndexOfProcessing);
        _tmpProcessing = _tmp != 0;
        final Boolean _tmpSnapshotPermitted;
        final Integer _tmp_1;
        // snapshotPermitted keeps its three states: NULL reads null, 0 reads false and any other
        // integer reads true. The isNull check comes first because this mapping must tell NULL
        // apart from 0.
        if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
        }
        _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpSnapshotId;
        if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
          _tmpSnapshotId = null;
        } else {
          _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpDateModified;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpDateModified = null;
        } else {
          _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        }
        final boolean _tmpLocalCaiEligible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
        _tmpLocalCaiEligible = _tmp_2 != 0;
        // The constructor takes every column except id. The id is set afterwards from the cursor,
        // so the returned record carries the row's real id for later update or delete calls.
        _item = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both also happen when a column
      // lookup or read throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData over the same query and order as getAll. The invalidation tracker watches
   * mediaRecords and runs call() again when the table changes, so observers get a fresh list after
   * writes such as insert or deleteAll. There is no assertNotMainThread here because the query
   * runs inside call(), not in this method.
   */
  @Override
  public LiveData<List<ComplianceRecord>> observeAll() {
    final String _sql = "SELECT * FROM mediaRecords ORDER BY dateModified DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument is createLiveData's inTransaction flag: each run of the query is not
    // wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[] {"mediaRecords"}, false, new Callable<List<ComplianceRecord>>() {
      @Override
      public List<ComplianceRecord> call() throws Exception {
        // Each run of call() opens and closes its own cursor but reuses the one _statement
        // acquired above, which is why this finally block closes only the cursor.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
          final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
          final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
          final List<ComplianceRecord> _result = new ArrayList<ComplianceRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ComplianceRecord _item;
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final boolean _tmpProcessing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProcessing);
            _tmpProcessing = _tmp != 0;
            final Boolean _tmpSnapshotPermitted;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
            }
            _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
            final String _tmpSnapshotId;
            if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
              _tmpSnapshotId = null;
            } else {
              _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final Long _tmpDateModified;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmpDateModified = null;
            } else {
              _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            }
            final boolean _tmpLocalCaiEligible;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
            _tmpLocalCaiEligible = _tmp_2 != 0;
            _item = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query is released when this Callable is finalized rather than after each run,
      // since later runs still need it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Uses the same mapping and order as getAll, limited to rows whose path is not NULL, so each
   * returned record has a non-null path.
   */
  @Override
  public List<ComplianceRecord> getAllWithPath() {
    final String _sql = "SELECT * FROM mediaRecords WHERE path IS NOT NULL ORDER BY dateModified DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
      final List<ComplianceRecord> _result = new ArrayList<ComplianceRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ComplianceRecord _item;
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpContentHash;
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _tmpContentHash = null;
        } else {
          _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        final boolean _tmpProcessing;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessing);
        _tmpProcessing = _tmp != 0;
        final Boolean _tmpSnapshotPermitted;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
        }
        _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpSnapshotId;
        if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
          _tmpSnapshotId = null;
        } else {
          _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpDateModified;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpDateModified = null;
        } else {
          _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        }
        final boolean _tmpLocalCaiEligible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
        _tmpLocalCaiEligible = _tmp_2 != 0;
        _item = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with this id, or null when there is none. LIMIT 1 together with moveToFirst
   * reads at most one row.
   */
  @Override
  public ComplianceRecord getById(final long id) {
    final String _sql = "SELECT * FROM mediaRecords WHERE id = ? LIMIT 1";
    // The query takes one bind argument: the id, at position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
      final ComplianceRecord _result;
      if (_cursor.moveToFirst()) {
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpContentHash;
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _tmpContentHash = null;
        } else {
          _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        final boolean _tmpProcessing;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessing);
        _tmpProcessing = _tmp != 0;
        final Boolean _tmpSnapshotPermitted;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
        }
        _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpSnapshotId;
        if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
          _tmpSnapshotId = null;
        } else {
          _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpDateModified;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpDateModified = null;
        } else {
          _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        }
        final boolean _tmpLocalCaiEligible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
        _tmpLocalCaiEligible = _tmp_2 != 0;
        _result = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // When no row matches, the caller gets null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one row with the given hash, or null. There is no ORDER BY, so when several rows share
   * the hash, this query does not fix which one comes back.
   */
  @Override
  public ComplianceRecord getByContentHash(final String hash) {
    final String _sql = "SELECT * FROM mediaRecords WHERE contentHash = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, hash);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
      final ComplianceRecord _result;
      if (_cursor.moveToFirst()) {
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpContentHash;
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _tmpContentHash = null;
        } else {
          _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        final boolean _tmpProcessing;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessing);
        _tmpProcessing = _tmp != 0;
        final Boolean _tmpSnapshotPermitted;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
        }
        _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpSnapshotId;
        if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
          _tmpSnapshotId = null;
        } else {
          _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpDateModified;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpDateModified = null;
        } else {
          _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        }
        final boolean _tmpLocalCaiEligible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
        _tmpLocalCaiEligible = _tmp_2 != 0;
        _result = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Picks the earliest-modified row that has processing set and type 1, or null if there is none.
   * SQLite sorts NULL first in ascending order, so a matching row with a NULL dateModified is
   * returned ahead of any dated row. Example: given matching rows dated 300 and 100 and one
   * undated row, the undated row comes back; without it, the row dated 100 does.
   */
  @Override
  public ComplianceRecord getOldestPendingType1() {
    final String _sql = "SELECT * from mediaRecords WHERE processing = 1 AND type = 1 ORDER BY dateModified ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
      final ComplianceRecord _result;
      if (_cursor.moveToFirst()) {
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpContentHash;
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _tmpContentHash = null;
        } else {
          _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        final boolean _tmpProcessing;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessing);
        _tmpProcessing = _tmp != 0;
        final Boolean _tmpSnapshotPermitted;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
        }
        _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpSnapshotId;
        if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
          _tmpSnapshotId = null;
        } else {
          _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpDateModified;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpDateModified = null;
        } else {
          _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        }
        final boolean _tmpLocalCaiEligible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
        _tmpLocalCaiEligible = _tmp_2 != 0;
        _result = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like getOldestPendingType1, except that it filters on type 3.
   */
  @Override
  public ComplianceRecord getOldestPendingType3() {
    final String _sql = "SELECT * from mediaRecords WHERE processing = 1 AND type = 3 ORDER BY dateModified ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
      final ComplianceRecord _result;
      if (_cursor.moveToFirst()) {
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpContentHash;
        if (_cursor.isNull(_cursorIndexOfContentHash)) {
          _tmpContentHash = null;
        } else {
          _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
        }
        final boolean _tmpProcessing;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessing);
        _tmpProcessing = _tmp != 0;
        final Boolean _tmpSnapshotPermitted;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
        }
        _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpSnapshotId;
        if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
          _tmpSnapshotId = null;
        } else {
          _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final Long _tmpDateModified;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpDateModified = null;
        } else {
          _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        }
        final boolean _tmpLocalCaiEligible;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
        _tmpLocalCaiEligible = _tmp_2 != 0;
        _result = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every row whose processing column is 1, of any type. Rows written with processing
   * false, stored as 0, remain.
   */
  @Override
  public void deleteProcessing() {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteProcessingStatement.acquire();
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteProcessingStatement.release(_stmt);
    }
  }

  /**
   * Sets the permission flag and snapshot id on every row with this content hash. A null
   * contentHash binds NULL, and because contentHash = NULL is never true in SQL, no row changes. A
   * null snapshotId stores NULL while snapshotPermitted still gets 0 or 1, so the matched rows
   * leave observeUnpermitted either way.
   */
  @Override
  public void updatePermitted(final String contentHash, final boolean snapshotPermitted,
      final String snapshotId) {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = updatePermittedStatement.acquire();
    int _argIndex = 1;
    // true binds 1 and false binds 0, matching how the adapters store snapshotPermitted.
    final int _tmp = snapshotPermitted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (snapshotId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, snapshotId);
    }
    _argIndex = 3;
    if (contentHash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentHash);
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updatePermittedStatement.release(_stmt);
    }
  }

  /**
   * Marks the listed hashes as not permitted, but only on rows that are still undecided. AND
   * snapshotPermitted IS NULL leaves rows already at 0 or 1 as they are. Example: for hashes a and
   * b, a row with hash a and a NULL flag becomes 0, while a row with hash b already at 1 stays 1.
   */
  @Override
  public void denyPermission(final List<String> zeroPermissionedHashes) {
    db.assertNotMainThread();
    StringBuilder _sb = new StringBuilder();
    _sb.append("UPDATE mediaRecords SET snapshotPermitted = 0 WHERE contentHash IN (");
    final int _inputSize = zeroPermissionedHashes.size();
    // Both the placeholders and the bindings come from the list size, so position n holds the nth
    // hash. An empty list gives IN (), which SQLite accepts as matching no row.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") AND snapshotPermitted IS NULL");
    final String _sql = _sb.toString();
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : zeroPermissionedHashes) {
      // A null element binds NULL, which an IN list never matches, so it only takes up a position.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Applies each PermittedContentHash entry to the rows with its content hash. There is no
   * main-thread check at this level. The first updatePermitted call makes that check inside the
   * outer transaction, and an empty list runs no statement at all.
   */
  @Override
  public void updatePermissions(List<PermittedContentHash> permittedContentHashes) {
    db.assertNotSuspendingTransaction();
    // Each updatePermitted call below runs its own db.assertNotSuspendingTransaction(), db.beginTransaction(), db.setTransactionSuccessful(), db.endTransaction() sequence nested
    // inside this outer one. The outer db.setTransactionSuccessful() is reached only if every entry was applied without
    // throwing.
    db.beginTransaction();
    try {
      for (PermittedContentHash permittedContentHash : permittedContentHashes) {
        UUID snapshotId = permittedContentHash.getSnapshotId();
        // A missing UUID becomes a NULL snapshotId. Otherwise the UUID's toString form is stored,
        // and clearSnapshotId and clearSnapshotPermission must later be given that same text to
        // match it.
        String snapshotIdString = snapshotId == null ? null : snapshotId.toString();
        updatePermitted(permittedContentHash.getContentHash(), permittedContentHash.getPermitted(), snapshotIdString);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * LiveData of rows that have a content hash but no permission decision yet. The list shrinks
   * when updatePermitted or denyPermission fills in snapshotPermitted, and grows again when
   * clearSnapshotPermission resets it. Rows come in no fixed order, since the query has no ORDER
   * BY.
   */
  @Override
  public LiveData<List<ComplianceRecord>> observeUnpermitted() {
    final String _sql = "SELECT * FROM mediaRecords WHERE contentHash IS NOT NULL AND snapshotPermitted IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[] {"mediaRecords"}, false, new Callable<List<ComplianceRecord>>() {
      @Override
      public List<ComplianceRecord> call() throws Exception {
        // As in observeAll, the cursor belongs to one run, and the query object is shared across
        // runs.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          final int _cursorIndexOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "processing");
          final int _cursorIndexOfSnapshotPermitted = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotPermitted");
          final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfLocalCaiEligible = CursorUtil.getColumnIndexOrThrow(_cursor, "localCaiEligible");
          final List<ComplianceRecord> _result = new ArrayList<ComplianceRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ComplianceRecord _item;
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            final String _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            }
            final boolean _tmpProcessing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfProcessing);
            _tmpProcessing = _tmp != 0;
            final Boolean _tmpSnapshotPermitted;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSnapshotPermitted)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSnapshotPermitted);
            }
            _tmpSnapshotPermitted = _tmp_1 == null ? null : _tmp_1 != 0;
            final String _tmpSnapshotId;
            if (_cursor.isNull(_cursorIndexOfSnapshotId)) {
              _tmpSnapshotId = null;
            } else {
              _tmpSnapshotId = _cursor.getString(_cursorIndexOfSnapshotId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final Long _tmpDateModified;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmpDateModified = null;
            } else {
              _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            }
            final boolean _tmpLocalCaiEligible;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfLocalCaiEligible);
            _tmpLocalCaiEligible = _tmp_2 != 0;
            _item = new ComplianceRecord(_tmpPath,_tmpContentHash,_tmpProcessing,_tmpSnapshotPermitted,_tmpSnapshotId,_tmpType,_tmpDateModified,_tmpLocalCaiEligible);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query only once this Callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Drops the snapshot id from every row with this hash while keeping its permission flag, so
   * those rows do not return to observeUnpermitted. A null hash binds NULL and matches no row.
   */
  @Override
  public void clearSnapshotIdByHash(final String contentHash) {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = clearSnapshotIdByHashStatement.acquire();
    int _argIndex = 1;
    if (contentHash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentHash);
    }
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearSnapshotIdByHashStatement.release(_stmt);
    }
  }

  /**
   * Clears snapshotId on every row that currently holds this id and keeps snapshotPermitted.
   * Matching is by text, so the argument must equal the stored value, such as the UUID string
   * written by updatePermissions.
   */
  @Override
  public void clearSnapshotId(final String snapshotId) {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = clearSnapshotIdStatement.acquire();
    int _argIndex = 1;
    // Rows are chosen by snapshotId rather than hash, so every row that shared this snapshot loses
    // it at once, whatever its content hash.
    _stmt.bindString(_argIndex, snapshotId);
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearSnapshotIdStatement.release(_stmt);
    }
  }

  /**
   * Resets both snapshotId and snapshotPermitted to NULL on every row holding this snapshot id.
   * Each such row that has a content hash returns to the undecided state that observeUnpermitted
   * and denyPermission select on.
   */
  @Override
  public void clearSnapshotPermission(final String snapshotId) {
    db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = clearSnapshotPermissionStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, snapshotId);
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearSnapshotPermissionStatement.release(_stmt);
    }
  }
}
