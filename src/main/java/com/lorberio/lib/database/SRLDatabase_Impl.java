/*
 * Room database implementation over four tables: syncRecords, settingsRecords, heartbeats and
 * reactiveFiles. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and
 * validates these tables for schema version 6, and it hands each opened connection back to this
 * instance before the invalidation tracker and callbacks use it. The DAO getters lazily create one
 * store per DAO, each bound to this database, and clearAllTables empties all four tables in one
 * transaction before compacting the file. The table shapes are spelled out separately in
 * createAllTables, onValidateSchema, dropAllTables and clearAllTables, so changing a table means
 * updating all of them together.
 */
package com.lorberio.lib.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import records.HeartbeatDao;
import records.HeartbeatStore;
import records.ReactiveFileDao;
import records.ReactiveFileStore;
import records.SettingsDao;
import records.SettingsStore;
import records.SyncRecordDao;
import records.SyncRecordStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class SRLDatabase_Impl extends SRLDatabase {

  /**
   * Volatile so a thread on a getter's unlocked fast path sees a store fully published by another
   * thread's synchronized block; the same holds for the three fields below.
   */
  public volatile SyncRecordDao _syncDao;

  public volatile SettingsDao _settingsDao;

  public volatile HeartbeatDao _heartbeatDao;

  public volatile ReactiveFileDao _reactiveFileDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps are empty; the four names are
    // the tables whose changes the tracker reports to observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "syncRecords","settingsRecords","heartbeats","reactiveFiles");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 6 is the schema version that the open helper compares with the file's version to decide
    // whether the upgrade and migration path runs.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes re-running this harmless. Column definitions must match the expected
        // shapes in onValidateSchema(), or validation fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `syncRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `method` TEXT, `body` TEXT, `headers` TEXT, `contentHash` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settingsRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `value` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartbeats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nonce` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reactiveFiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentHash` TEXT NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash lives in a single row with id 42, and INSERT OR REPLACE keeps that row
        // unique; on later opens RoomOpenHelper compares it with the hash passed to its
        // constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '478855502d4a2416694a56da59bdab77')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `syncRecords`");
        _db.execSQL("DROP TABLE IF EXISTS `settingsRecords`");
        _db.execSQL("DROP TABLE IF EXISTS `heartbeats`");
        _db.execSQL("DROP TABLE IF EXISTS `reactiveFiles`");
        if (SRLDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SRLDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(SRLDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (SRLDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SRLDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(SRLDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The handle is stored before internalInitInvalidationTracker() and the per-entry callbacks run.
        SRLDatabase_Impl.this.mDatabase = _db;
        // This readies the tracker on the new connection, so changes to the four tables can be
        // reported from the first query onward.
        SRLDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (SRLDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SRLDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SRLDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      // Runs before the migration steps, so FTS sync triggers are gone before any table is
      // altered.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Passes the database handle to DBUtil.dropFtsSyncTriggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Each table is checked in turn: the expected TableInfo built here is compared with
      // TableInfo.read of the live table. The first mismatch ends validation with a message naming
      // the table, its record class and both shapes. Returning valid needs all four to match; for
      // example, if createAllTables made heartbeats.nonce nullable, its not-null flag of true here
      // would make validation fail on open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSyncRecords = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are the name, type affinity, not-null flag, primary-key position (1 for
        // the id key, 0 for other columns), default value and created-from marker; id is declared
        // NOT NULL, hence true.
        _columnsSyncRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSyncRecords.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("method", new TableInfo.Column("method", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("headers", new TableInfo.Column("headers", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("contentHash", new TableInfo.Column("contentHash", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncRecords = new TableInfo("syncRecords", _columnsSyncRecords, _foreignKeysSyncRecords, _indicesSyncRecords);
        // TableInfo.read reads the table's actual columns, foreign keys and indices from the open
        // database.
        final TableInfo _existingSyncRecords = TableInfo.read(_db, "syncRecords");
        if (!_infoSyncRecords.equals(_existingSyncRecords)) {
          // For example, a syncRecords table lacking contentHash reads back with five columns,
          // fails the equality above, and the open fails with this message.
          return new RoomOpenHelper.ValidationResult(false, "syncRecords(com.lorberio.lib.database.record.SyncRecord).\n"
                  + " Expected:\n" + _infoSyncRecords + "\n"
                  + " Found:\n" + _existingSyncRecords);
        }
        final HashMap<String, TableInfo.Column> _columnsSettingsRecords = new HashMap<String, TableInfo.Column>(3);
        _columnsSettingsRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSettingsRecords.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSettingsRecords.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettingsRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettingsRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettingsRecords = new TableInfo("settingsRecords", _columnsSettingsRecords, _foreignKeysSettingsRecords, _indicesSettingsRecords);
        final TableInfo _existingSettingsRecords = TableInfo.read(_db, "settingsRecords");
        if (!_infoSettingsRecords.equals(_existingSettingsRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "settingsRecords(com.lorberio.lib.database.record.SettingsRecord).\n"
                  + " Expected:\n" + _infoSettingsRecords + "\n"
                  + " Found:\n" + _existingSettingsRecords);
        }
        final HashMap<String, TableInfo.Column> _columnsHeartbeats = new HashMap<String, TableInfo.Column>(3);
        _columnsHeartbeats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // nonce and timestamp are NOT NULL in createAllTables, so both carry the not-null flag
        // here.
        _columnsHeartbeats.put("nonce", new TableInfo.Column("nonce", "TEXT", true, 0, null, 1));
        _columnsHeartbeats.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartbeats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartbeats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHeartbeats = new TableInfo("heartbeats", _columnsHeartbeats, _foreignKeysHeartbeats, _indicesHeartbeats);
        final TableInfo _existingHeartbeats = TableInfo.read(_db, "heartbeats");
        if (!_infoHeartbeats.equals(_existingHeartbeats)) {
          return new RoomOpenHelper.ValidationResult(false, "heartbeats(com.lorberio.lib.database.record.HeartbeatRecord).\n"
                  + " Expected:\n" + _infoHeartbeats + "\n"
                  + " Found:\n" + _existingHeartbeats);
        }
        final HashMap<String, TableInfo.Column> _columnsReactiveFiles = new HashMap<String, TableInfo.Column>(3);
        _columnsReactiveFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsReactiveFiles.put("contentHash", new TableInfo.Column("contentHash", "TEXT", true, 0, null, 1));
        _columnsReactiveFiles.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReactiveFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReactiveFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReactiveFiles = new TableInfo("reactiveFiles", _columnsReactiveFiles, _foreignKeysReactiveFiles, _indicesReactiveFiles);
        final TableInfo _existingReactiveFiles = TableInfo.read(_db, "reactiveFiles");
        if (!_infoReactiveFiles.equals(_existingReactiveFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "reactiveFiles(com.lorberio.lib.database.record.ReactiveRecord).\n"
                  + " Expected:\n" + _infoReactiveFiles + "\n"
                  + " Found:\n" + _existingReactiveFiles);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "478855502d4a2416694a56da59bdab77", "be591abd69ccb2dfa7010c0327e32fd4");
    final Context _context = config.context;
    final String _name = config.name;
    // A null context is rejected before any helper is built; a null name is passed through, which
    // SupportSQLiteOpenHelper treats as an in-memory database.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The configuration's factory picks the concrete open helper; the RoomOpenHelper built above
    // becomes its callback, so create, validate and open all run through the delegate.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, because the deletes and
    // VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Without setTransactionSuccessful, endTransaction rolls back, so a failing DELETE leaves
      // all four tables untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `syncRecords`");
      _db.execSQL("DELETE FROM `settingsRecords`");
      _db.execSQL("DELETE FROM `heartbeats`");
      _db.execSQL("DELETE FROM `reactiveFiles`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even after a failure; the FULL checkpoint copies the write-ahead log into
      // the main database file, and the cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction is still
      // open on this connection. This happens, for example, when clearAllTables runs inside a
      // caller's beginTransaction and the endTransaction above only closed the nested level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty list, so none of them requires a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SyncRecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SettingsDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(HeartbeatDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ReactiveFileDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public HeartbeatDao getHeartbeatDao() {
    // Double-checked locking: the unlocked check serves the common case, and the repeated check
    // inside synchronized(this) means two threads racing past the first check still create only
    // one HeartbeatStore.
    if (_heartbeatDao != null) {
      return _heartbeatDao;
    } else {
      synchronized(this) {
        if(_heartbeatDao == null) {
          _heartbeatDao = new HeartbeatStore(this);
        }
        return _heartbeatDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getHeartbeatDao().
   */
  @Override
  public ReactiveFileDao getReactiveFileDao() {
    if (_reactiveFileDao != null) {
      return _reactiveFileDao;
    } else {
      synchronized(this) {
        if(_reactiveFileDao == null) {
          _reactiveFileDao = new ReactiveFileStore(this);
        }
        return _reactiveFileDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getHeartbeatDao().
   */
  @Override
  public SettingsDao getSettingsDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsStore(this);
        }
        return _settingsDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getHeartbeatDao().
   */
  @Override
  public SyncRecordDao getSyncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncRecordStore(this);
        }
        return _syncDao;
      }
    }
  }
}
