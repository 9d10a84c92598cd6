/*
 * Implements the Room database with two tables, mediaRecords and caiFiles, at schema version 3.
 * createOpenHelper wraps a delegate, which creates, drops, opens and validates the schema, in a
 * RoomOpenHelper and hands it to the configured SQLite open helper factory. Room then calls the
 * delegate's hooks as the database file is created, opened or migrated. createInvalidationTracker
 * registers the same two table names for change tracking, and clearAllTables empties both tables.
 * The two DAO getters each lazily build one instance, guarded by the same lock on this.
 */
package com.lorberio.lorberioCapture.feature.persistance.db;

import android.content.Context;

import androidx.room.InvalidationTracker;

import app.media2.ComplianceDao;
import app.media2.MediaDao;
import app.media2.MediaDaoImpl;
import app.media2.MediaRecordDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unsynchronized first read in uploadDao sees a fully built instance; once set
   * it is never replaced.
   */
  public volatile ComplianceDao complianceDao;

  /**
   * Same role as complianceDao, but for mediaDao().
   */
  public volatile MediaDao mediaDaoInstance;

  /**
   * Builds the open helper from the caller's configuration, with the delegate below as its
   * callback. The number passed to Delegate is the schema version, 3.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string must equal the identity_hash written into room_master_table in createAllTables().
    // Change both together whenever the schema changes.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // These statements must agree column for column with the expected table built in onValidateSchema().
        // Otherwise the check there reports a mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mediaRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `contentHash` TEXT, `processing` INTEGER NOT NULL, `snapshotPermitted` INTEGER, `snapshotId` TEXT, `type` INTEGER NOT NULL, `dateModified` INTEGER, `localCaiEligible` INTEGER NOT NULL)");
        // A non-unique index on path; onValidateSchema expects exactly this name and column list.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_mediaRecords_path` ON `mediaRecords` (`path`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `caiFiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `contentHash` TEXT, `type` INTEGER NOT NULL, `dateModified` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_caiFiles_path` ON `caiFiles` (`path`)");
        // The master table keeps one row, id 42. INSERT OR REPLACE overwrites that row rather than
        // adding a second one on a rerun.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2abbacd891d49bb980af0d5b45dcb7cc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `mediaRecords`");
        db.execSQL("DROP TABLE IF EXISTS `caiFiles`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // each registered callback must be non-null
            Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // each registered callback must be non-null
            Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The field is set before internalInitInvalidationTracker(db) and the callbacks run, so anything they reach through this
        // instance sees the open database.
        AppDatabase_Impl.this.mDatabase = db;
        // Done before the callbacks' onOpen, so change tracking is already set up when they run.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run in list order; an exception from one stops the rest.
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room drops its full-text-search sync triggers before migrations touch the tables; there
        // are no FTS tables here, so nothing else depends on them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, not-null flag, primary key position, default value
        // and origin. Only id has key position 1, and the capacity 9 matches the nine columns.
        final HashMap<String, TableInfo.Column> _columnsMediaRecords = new HashMap<String, TableInfo.Column>(9);
        _columnsMediaRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMediaRecords.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsMediaRecords.put("contentHash", new TableInfo.Column("contentHash", "TEXT", false, 0, null, 1));
        _columnsMediaRecords.put("processing", new TableInfo.Column("processing", "INTEGER", true, 0, null, 1));
        _columnsMediaRecords.put("snapshotPermitted", new TableInfo.Column("snapshotPermitted", "INTEGER", false, 0, null, 1));
        _columnsMediaRecords.put("snapshotId", new TableInfo.Column("snapshotId", "TEXT", false, 0, null, 1));
        _columnsMediaRecords.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMediaRecords.put("dateModified", new TableInfo.Column("dateModified", "INTEGER", false, 0, null, 1));
        _columnsMediaRecords.put("localCaiEligible", new TableInfo.Column("localCaiEligible", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaRecords = new HashSet<TableInfo.Index>(1);
        _indicesMediaRecords.add(new TableInfo.Index("index_mediaRecords_path", false, Arrays.asList("path")));
        final TableInfo _infoMediaRecords = new TableInfo("mediaRecords", _columnsMediaRecords, _foreignKeysMediaRecords, _indicesMediaRecords);
        // Reads the real schema from the database; equals compares columns, foreign keys and
        // indices against the expected TableInfo.
        final TableInfo _existingMediaRecords = TableInfo.read(db, "mediaRecords");
        // Validation stops at the first mismatch, so a broken mediaRecords table hides any problem
        // in caiFiles. The message names the entity class mapped to the table.
        if (!_infoMediaRecords.equals(_existingMediaRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "mediaRecords(com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord).\n"
                  + " Expected:\n" + _infoMediaRecords + "\n"
                  + " Found:\n" + _existingMediaRecords);
        }
        // Same check as above for caiFiles, which has five columns and neither the processing,
        // snapshot nor eligibility fields.
        final HashMap<String, TableInfo.Column> _columnsCaiFiles = new HashMap<String, TableInfo.Column>(5);
        _columnsCaiFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCaiFiles.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsCaiFiles.put("contentHash", new TableInfo.Column("contentHash", "TEXT", false, 0, null, 1));
        _columnsCaiFiles.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsCaiFiles.put("dateModified", new TableInfo.Column("dateModified", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCaiFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCaiFiles = new HashSet<TableInfo.Index>(1);
        _indicesCaiFiles.add(new TableInfo.Index("index_caiFiles_path", false, Arrays.asList("path")));
        final TableInfo _infoCaiFiles = new TableInfo("caiFiles", _columnsCaiFiles, _foreignKeysCaiFiles, _indicesCaiFiles);
        final TableInfo _existingCaiFiles = TableInfo.read(db, "caiFiles");
        if (!_infoCaiFiles.equals(_existingCaiFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "caiFiles(com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity).\n"
                  + " Expected:\n" + _infoCaiFiles + "\n"
                  + " Found:\n" + _existingCaiFiles);
        }
        // Reached only when both tables match their expected definitions exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to restore after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "2abbacd891d49bb980af0d5b45dcb7cc", "bbc9c133ca0a7317f4ddc14a214bb425");
    final Context context = configuration.context;
    final String name = configuration.name;
    // Checked after the helper is built but before any SQLite configuration is made, so a null
    // context fails with IllegalArgumentException.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openHelper).build();
    // The factory from the configuration decides which SQLite open helper implementation is used.
    final SupportSQLiteOpenHelper config = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return config;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty and only the two base
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mediaRecords","caiFiles");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so they are committed together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `mediaRecords`");
      _db.execSQL("DELETE FROM `caiFiles`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even when a delete fails. A full WAL checkpoint is done, and VACUUM runs
      // only when no outer transaction is still open, because SQLite rejects VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO needs type converters, so each maps to an empty list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ComplianceDao.class, Collections.emptyList());
    _typeConvertersMap.put(MediaDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the volatile fast path skips the lock once built. The recheck inside
   * synchronized keeps two racing threads from both constructing an instance. The instance created
   * is a MediaRecordDaoImpl.
   */
  @Override
  public ComplianceDao uploadDao() {
    if (complianceDao != null) {
      return complianceDao;
    } else {
      synchronized(this) {
        if(complianceDao == null) {
          complianceDao = new MediaRecordDaoImpl(this);
        }
        return complianceDao;
      }
    }
  }

  /**
   * Same lazy, lock-guarded creation as uploadDao, producing a MediaDaoImpl.
   */
  @Override
  public MediaDao mediaDao() {
    if (mediaDaoInstance != null) {
      return mediaDaoInstance;
    } else {
      synchronized(this) {
        if(mediaDaoInstance == null) {
          mediaDaoInstance = new MediaDaoImpl(this);
        }
        return mediaDaoInstance;
      }
    }
  }
}
