package app.media2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.lorberio.lib.snapshot.api.PermittedContentHash;

import app.data.m_2;
import app.data.n_2;
import app.data.u_2;
import app.data.w_2;
import app.data.y_2;

import f1.b_2;
import f1.c_2;
import f1.d_2;

import g1.f_2;

import model.ComplianceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Implements ComplianceDao over the mediaRecords table. Every write calls db.a() and db.j(), runs
 * its statement in a try block that ends with db.o(), and calls db.k() in finally. db.k()
 * therefore runs even when the statement throws, and db.o() only runs after it succeeds.
 */
public final class MediaRecordDaoImpl implements ComplianceDao {
  public final u_2 db;

  public final n_2<ComplianceRecord> insertionAdapter;

  public final m_2<ComplianceRecord> deletionAdapter;

  public final m_2<ComplianceRecord> updateAdapter;

  /**
   * Each of the following holds one fixed SQL string. Its statement is taken with a() and always
   * passed back to c() in a finally block.
   */
  public final y_2 deleteByPathStatement;

  public final y_2 deleteAllStatement;

  public final y_2 updatePermittedStatement;

  public final y_2 clearSnapshotIdByHashStatement;

  public final y_2 clearSnapshotIdStatement;

  public final y_2 clearSnapshotPermissionStatement;

  public final y_2 deleteProcessingStatement;

  public MediaRecordDaoImpl(u_2 __db) {
    this.db = __db;
    this.insertionAdapter = new n_2<ComplianceRecord>(__db) {
      @Override
      public String b() {
        // An id of 0 is written as NULL through nullif, and any other id is written as is. OR
        // REPLACE makes a clash on a unique key overwrite the existing row instead of failing.
        return "INSERT OR REPLACE INTO `mediaRecords` (`id`,`path`,`contentHash`,`processing`,`snapshotPermitted`,`snapshotId`,`type`,`dateModified`,`localCaiEligible`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(f_2 stmt, ComplianceRecord value) {
        // Bind positions 1 to 9 must follow the column order in the INSERT text above. Reordering
        // either side without the other writes values into the wrong columns.
        stmt.j0(1, value.getId());
        if (value.getPath() == null) {
          stmt.O(2);
        } else {
          stmt.y(2, value.getPath());
        }
        if (value.getContentHash() == null) {
          stmt.O(3);
        } else {
          stmt.y(3, value.getContentHash());
        }
        // Stored as 1 or 0. deleteProcessing and both pending queries match on processing = 1.
        final int _tmp = value.getProcessing() ? 1 : 0;
        stmt.j0(4, _tmp);
        // snapshotPermitted has three states: NULL, 1 and 0. NULL is kept as SQL NULL, not folded
        // to 0, because the IS NULL queries depend on telling it apart.
        final Integer _tmp_1 = value.getSnapshotPermitted() == null ? null : (value.getSnapshotPermitted() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.O(5);
        } else {
          stmt.j0(5, _tmp_1);
        }
        if (value.getSnapshotId() == null) {
          stmt.O(6);
        } else {
          stmt.y(6, value.getSnapshotId());
        }
        // type is always bound as an integer. The pending queries select rows with type 1 or type
        // 3.
        stmt.j0(7, value.getType());
        if (value.getDateModified() == null) {
          stmt.O(8);
        } else {
          stmt.j0(8, value.getDateModified());
        }
        final int _tmp_2 = value.getLocalCaiEligible() ? 1 : 0;
        stmt.j0(9, _tmp_2);
      }
    };
    this.deletionAdapter = new m_2<ComplianceRecord>(__db) {
      @Override
      public String b() {
        // Only the id is used, so a record whose other fields differ from the stored row still
        // deletes it.
        return "DELETE FROM `mediaRecords` WHERE `id` = ?";
      }

      @Override
      public void d(f_2 stmt, ComplianceRecord value) {
        stmt.j0(1, value.getId());
      }
    };
    this.updateAdapter = new m_2<ComplianceRecord>(__db) {
      @Override
      public String b() {
        // The ten bind positions here are the nine columns in INSERT order plus the id again for
        // WHERE.
        return "UPDATE OR ABORT `mediaRecords` SET `id` = ?,`path` = ?,`contentHash` = ?,`processing` = ?,`snapshotPermitted` = ?,`snapshotId` = ?,`type` = ?,`dateModified` = ?,`localCaiEligible` = ? WHERE `id` = ?";
      }

      @Override
      public void d(f_2 stmt, ComplianceRecord value) {
        stmt.j0(1, value.getId());
        if (value.getPath() == null) {
          stmt.O(2);
        } else {
          stmt.y(2, value.getPath());
        }
        if (value.getContentHash() == null) {
          stmt.O(3);
        } else {
          stmt.y(3, value.getContentHash());
        }
        final int _tmp = value.getProcessing() ? 1 : 0;
        stmt.j0(4, _tmp);
        final Integer _tmp_1 = value.getSnapshotPermitted() == null ? null : (value.getSnapshotPermitted() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.O(5);
        } else {
          stmt.j0(5, _tmp_1);
        }
        if (value.getSnapshotId() == null) {
          stmt.O(6);
        } else {
          stmt.y(6, value.getSnapshotId());
        }
        stmt.j0(7, value.getType());
        if (value.getDateModified() == null) {
          stmt.O(8);
        } else {
          stmt.j0(8, value.getDateModified());
        }
        final int _tmp_2 = value.getLocalCaiEligible() ? 1 : 0;
        stmt.j0(9, _tmp_2);
        // The id is bound twice: at 1 in SET and at 10 in WHERE. The row keeps its id, and a
        // record whose id matches no row changes nothing.
        stmt.j0(10, value.getId());
      }
    };
    this.deleteByPathStatement = new y_2(__db) {
      @Override
      public String b() {
        final String _query = "DELETE FROM mediaRecords WHERE path = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new y_2(__db) {
      @Override
      public String b() {
        final String _query = "DELETE FROM mediaRecords";
        return _query;
      }
    };
    this.updatePermittedStatement = new y_2(__db) {
      @Override
      public String b() {
        final String _query = "UPDATE mediaRecords SET snapshotPermitted = ?, snapshotId = ? WHERE contentHash = ?";
        return _query;
      }
    };
    this.clearSnapshotIdByHashStatement = new y_2(__db) {
      @Override
      public String b() {
        // Only snapshotId is cleared; snapshotPermitted keeps its value. A null contentHash binds
        // NULL and matches no row.
        final String _query = "UPDATE mediaRecords SET snapshotId = null WHERE contentHash = ?";
        return _query;
      }
    };
    this.clearSnapshotIdStatement = new y_2(__db) {
      @Override
      public String b() {
        // Matches on snapshotId itself, so every row holding that id is cleared at once.
        // snapshotPermitted is kept.
        final String _query = "UPDATE mediaRecords SET snapshotId = null WHERE snapshotId = ?";
        return _query;
      }
    };
    this.clearSnapshotPermissionStatement = new y_2(__db) {
      @Override
      public String b() {
        // Unlike clearSnapshotIdStatement, this also resets snapshotPermitted to NULL. Rows that
        // have a hash then show up again in observeUnpermitted.
        final String _query = "UPDATE mediaRecords SET snapshotId = null, snapshotPermitted = null WHERE snapshotId = ?";
        return _query;
      }
    };
    this.deleteProcessingStatement = new y_2(__db) {
      @Override
      public String b() {
        // Removes every row flagged as processing, whatever its type.
        final String _query = "DELETE FROM mediaRecords WHERE processing = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ComplianceRecord record) {
    db.b();
    db.a();
    db.j();
    try {
      insertionAdapter.e(record);
      // db.o() is reached only if the insert returned normally. db.k() runs in either case.
      db.o();
    } finally {
      db.k();
    }
  }

  @Override
  public void update(final ComplianceRecord... records) {
    db.b();
    db.a();
    db.j();
    try {
      // One statement is reused for every record. Each pass rebinds all ten positions before J(),
      // so no value carries over from the previous record. An empty array binds and runs nothing.
      final f_2 _stmt = updateAdapter.a();
      try {
        for (ComplianceRecord record : records) {
          updateAdapter.d(_stmt, record);
          _stmt.J();
        }
      } finally {
        // c() runs in an inner finally, so the statement is passed back before db.k() even if a
        // record throws partway through.
        updateAdapter.c(_stmt);
      }
      db.o();
    } finally {
      db.k();
    }
  }

  @Override
  public void delete(final ComplianceRecord record) {
    db.b();
    db.a();
    db.j();
    try {
      // Deletes by id only. A record whose id matches no row removes nothing.
      deletionAdapter.e(record);
      db.o();
    } finally {
      db.k();
    }
  }

  @Override
  public void deleteByPath(final String path) {
    db.b();
    // The statement is taken and bound before db.j(). In the finally block it is passed back only
    // after db.k().
    final f_2 _stmt = deleteByPathStatement.a();
    int _argIndex = 1;
    _stmt.y(_argIndex, path);
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      deleteByPathStatement.c(_stmt);
    }
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    db.b();
    StringBuilder _sb = new StringBuilder();
    _sb.append("DELETE FROM mediaRecords WHERE id IN (");
    final int _inputSize = ids.size();
    // d_2.a receives the list size, and the loop below binds exactly that many values starting at
    // 1. For example, three ids fill positions 1, 2 and 3.
    d_2.a(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    // A new statement is built on each call because the SQL text depends on how many ids are
    // passed.
    final f_2 _stmt = db.c(_sql);
    int _argIndex = 1;
    // Each Long is unboxed into a long, so a null element in ids throws NullPointerException
    // before anything runs.
    for (long _item : ids) {
      _stmt.j0(_argIndex, _item);
      _argIndex++;
    }
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
    }
  }

  @Override
  public void deleteAll() {
    // Removes every row in mediaRecords, with no condition.
    db.b();
    final f_2 _stmt = deleteAllStatement.a();
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      deleteAllStatement.c(_stmt);
    }
  }

  @Override
  public List<ComplianceRecord> getAll() {
    // NULLs sort last in DESC order in SQLite, so records without a dateModified end up at the
    // tail of the list.
    final String _sql = "SELECT * FROM mediaRecords ORDER BY dateModified DESC";
    final w_2 _statement = w_2.a(_sql, 0);
    db.b();
    final Cursor _cursor = c_2.b(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfPath = b_2.b(_cursor, "path");
      final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
      // Column indexes are looked up by name once before the loop. The row loop therefore does not
      // depend on the column order that SELECT * returns.
      final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
      final int _cursorIndexOfType = b_2.b(_cursor, "type");
      final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
      // getCount() only sizes the list up front. Rows are still added one by one as moveToNext()
      // advances.
      final List<ComplianceRecord> _result = new ArrayList<ComplianceRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ComplianceRecord _item;
        final String _tmpPath;
        // The isNull check keeps a NULL column as Java null, so it is not read through getString.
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
        // The null check comes first so that a NULL permission stays null instead of being read as
        // an int. Any nonzero stored value maps to true.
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
        // dateModified is boxed. The isNull check keeps NULL distinct from a stored 0.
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
        // The id is not a constructor argument, so it is set after the record is built.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released, and both happen even when mapping a
      // row throws.
      _statement.d();
    }
  }

  @Override
  public LiveData<List<ComplianceRecord>> observeAll() {
    final String _sql = "SELECT * FROM mediaRecords ORDER BY dateModified DESC";
    final w_2 _statement = w_2.a(_sql, 0);
    // Each call() re-reads every row into a new list. Only "mediaRecords" is named as the table
    // this result depends on.
    return db.e.b(new String[] {"mediaRecords"}, false, new Callable<List<ComplianceRecord>>() {
      @Override
      public List<ComplianceRecord> call() throws Exception {
        final Cursor _cursor = c_2.b(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfPath = b_2.b(_cursor, "path");
          final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
          final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
          final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
          final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
          final int _cursorIndexOfType = b_2.b(_cursor, "type");
          final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
          final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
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

      // The statement is shared by every call() and is released only here, when the callable is
      // finalized, not after each query.
      @Override
      public void finalize() {
        _statement.d();
      }
    });
  }

  @Override
  public List<ComplianceRecord> getAllWithPath() {
    final String _sql = "SELECT * FROM mediaRecords WHERE path IS NOT NULL ORDER BY dateModified DESC";
    final w_2 _statement = w_2.a(_sql, 0);
    db.b();
    final Cursor _cursor = c_2.b(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfPath = b_2.b(_cursor, "path");
      final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
      final int _cursorIndexOfType = b_2.b(_cursor, "type");
      final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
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
      _statement.d();
    }
  }

  @Override
  public ComplianceRecord getById(final long id) {
    // LIMIT 1 on id returns either one record or null when no row holds that id.
    final String _sql = "SELECT * FROM mediaRecords WHERE id = ? LIMIT 1";
    final w_2 _statement = w_2.a(_sql, 1);
    int _argIndex = 1;
    _statement.j0(_argIndex, id);
    db.b();
    final Cursor _cursor = c_2.b(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfPath = b_2.b(_cursor, "path");
      final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
      final int _cursorIndexOfType = b_2.b(_cursor, "type");
      final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
      final ComplianceRecord _result;
      // An empty cursor leads to a null result rather than an exception.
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
      _statement.d();
    }
  }

  @Override
  public ComplianceRecord getByContentHash(final String hash) {
    // Several rows may share a hash. With LIMIT 1 and no ORDER BY, which of them comes back is not
    // fixed.
    final String _sql = "SELECT * FROM mediaRecords WHERE contentHash = ? LIMIT 1";
    final w_2 _statement = w_2.a(_sql, 1);
    int _argIndex = 1;
    _statement.y(_argIndex, hash);
    db.b();
    final Cursor _cursor = c_2.b(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfPath = b_2.b(_cursor, "path");
      final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
      final int _cursorIndexOfType = b_2.b(_cursor, "type");
      final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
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
      _statement.d();
    }
  }

  @Override
  public ComplianceRecord getOldestPendingType1() {
    // In ASC order SQLite puts NULL first, so a pending type 1 row with no dateModified is
    // returned ahead of any dated one.
    final String _sql = "SELECT * from mediaRecords WHERE processing = 1 AND type = 1 ORDER BY dateModified ASC LIMIT 1";
    final w_2 _statement = w_2.a(_sql, 0);
    db.b();
    final Cursor _cursor = c_2.b(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfPath = b_2.b(_cursor, "path");
      final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
      final int _cursorIndexOfType = b_2.b(_cursor, "type");
      final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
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
      _statement.d();
    }
  }

  @Override
  public ComplianceRecord getOldestPendingType3() {
    // Same ordering rule as the type 1 query: a pending type 3 row with a NULL dateModified comes
    // first.
    final String _sql = "SELECT * from mediaRecords WHERE processing = 1 AND type = 3 ORDER BY dateModified ASC LIMIT 1";
    final w_2 _statement = w_2.a(_sql, 0);
    db.b();
    final Cursor _cursor = c_2.b(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfPath = b_2.b(_cursor, "path");
      final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
      final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
      final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
      final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
      final int _cursorIndexOfType = b_2.b(_cursor, "type");
      final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
      final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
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
      _statement.d();
    }
  }

  @Override
  public void deleteProcessing() {
    db.b();
    final f_2 _stmt = deleteProcessingStatement.a();
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      deleteProcessingStatement.c(_stmt);
    }
  }

  @Override
  public void updatePermitted(final String contentHash, final boolean snapshotPermitted,
      final String snapshotId) {
    db.b();
    final f_2 _stmt = updatePermittedStatement.a();
    int _argIndex = 1;
    final int _tmp = snapshotPermitted ? 1 : 0;
    // Positions follow the SQL text, not the parameter list: snapshotPermitted is 1, snapshotId is
    // 2, and contentHash is 3.
    _stmt.j0(_argIndex, _tmp);
    _argIndex = 2;
    if (snapshotId == null) {
      _stmt.O(_argIndex);
    } else {
      _stmt.y(_argIndex, snapshotId);
    }
    _argIndex = 3;
    // Binding NULL makes "contentHash = NULL" in the WHERE clause match no row, so a null hash
    // updates nothing.
    if (contentHash == null) {
      _stmt.O(_argIndex);
    } else {
      _stmt.y(_argIndex, contentHash);
    }
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      updatePermittedStatement.c(_stmt);
    }
  }

  @Override
  public void denyPermission(final List<String> zeroPermissionedHashes) {
    db.b();
    StringBuilder _sb = new StringBuilder();
    _sb.append("UPDATE mediaRecords SET snapshotPermitted = 0 WHERE contentHash IN (");
    final int _inputSize = zeroPermissionedHashes.size();
    d_2.a(_sb, _inputSize);
    // Only rows whose snapshotPermitted is still NULL are set to 0, so a value of 1 or 0 already
    // stored is never overwritten here. For example, with hashes a and b, where a holds 1 and b
    // holds NULL, only b becomes 0.
    _sb.append(") AND snapshotPermitted IS NULL");
    final String _sql = _sb.toString();
    final f_2 _stmt = db.c(_sql);
    int _argIndex = 1;
    // A null hash is bound as NULL, and NULL inside IN never equals a stored hash, so that entry
    // matches no row.
    for (String _item : zeroPermissionedHashes) {
      if (_item == null) {
        _stmt.O(_argIndex);
      } else {
        _stmt.y(_argIndex, _item);
      }
      _argIndex++;
    }
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
    }
  }

  @Override
  public void updatePermissions(List<PermittedContentHash> permittedContentHashes) {
    db.a();
    // Each updatePermitted call below runs its own db.a(), db.j(), db.o(), db.k() sequence nested
    // inside this outer one. The outer db.o() is reached only if every entry was applied without
    // throwing.
    db.j();
    try {
      for (PermittedContentHash permittedContentHash : permittedContentHashes) {
        UUID snapshotId = permittedContentHash.getSnapshotId();
        String snapshotIdString = snapshotId == null ? null : snapshotId.toString();
        // A null UUID binds snapshotId as NULL. The matching rows then lose any snapshotId they
        // held, while snapshotPermitted is still written.
        updatePermitted(permittedContentHash.getContentHash(), permittedContentHash.getPermitted(), snapshotIdString);
      }
      db.o();
    } finally {
      db.k();
    }
  }

  @Override
  public LiveData<List<ComplianceRecord>> observeUnpermitted() {
    // Rows with a NULL contentHash are left out because every permission write matches rows by
    // contentHash. Such a row could never leave this result.
    final String _sql = "SELECT * FROM mediaRecords WHERE contentHash IS NOT NULL AND snapshotPermitted IS NULL";
    final w_2 _statement = w_2.a(_sql, 0);
    return db.e.b(new String[] {"mediaRecords"}, false, new Callable<List<ComplianceRecord>>() {
      @Override
      public List<ComplianceRecord> call() throws Exception {
        final Cursor _cursor = c_2.b(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfPath = b_2.b(_cursor, "path");
          final int _cursorIndexOfContentHash = b_2.b(_cursor, "contentHash");
          final int _cursorIndexOfProcessing = b_2.b(_cursor, "processing");
          final int _cursorIndexOfSnapshotPermitted = b_2.b(_cursor, "snapshotPermitted");
          final int _cursorIndexOfSnapshotId = b_2.b(_cursor, "snapshotId");
          final int _cursorIndexOfType = b_2.b(_cursor, "type");
          final int _cursorIndexOfDateModified = b_2.b(_cursor, "dateModified");
          // Indexes are resolved by name once per call, before any row is read.
          final int _cursorIndexOfLocalCaiEligible = b_2.b(_cursor, "localCaiEligible");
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
            // The id is set after construction, as in the other readers.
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

      // As in observeAll, the statement outlives each call() and is released only when the
      // callable is finalized.
      @Override
      public void finalize() {
        _statement.d();
      }
    });
  }

  @Override
  public void clearSnapshotIdByHash(final String contentHash) {
    db.b();
    final f_2 _stmt = clearSnapshotIdByHashStatement.a();
    int _argIndex = 1;
    // A null hash binds NULL, which the equality in the WHERE clause never matches, so no row is
    // changed.
    if (contentHash == null) {
      _stmt.O(_argIndex);
    } else {
      _stmt.y(_argIndex, contentHash);
    }
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      clearSnapshotIdByHashStatement.c(_stmt);
    }
  }

  @Override
  public void clearSnapshotId(final String snapshotId) {
    db.b();
    final f_2 _stmt = clearSnapshotIdStatement.a();
    int _argIndex = 1;
    // Bound as given, the same way as in clearSnapshotPermission.
    _stmt.y(_argIndex, snapshotId);
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      clearSnapshotIdStatement.c(_stmt);
    }
  }

  @Override
  public void clearSnapshotPermission(final String snapshotId) {
    db.b();
    final f_2 _stmt = clearSnapshotPermissionStatement.a();
    int _argIndex = 1;
    // snapshotId is bound as given, with no separate branch for null.
    _stmt.y(_argIndex, snapshotId);
    db.a();
    db.j();
    try {
      _stmt.J();
      db.o();
    } finally {
      db.k();
      clearSnapshotPermissionStatement.c(_stmt);
    }
  }
}
