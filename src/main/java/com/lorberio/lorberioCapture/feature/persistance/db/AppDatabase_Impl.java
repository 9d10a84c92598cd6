package com.lorberio.lorberioCapture.feature.persistance.db;

import android.content.Context;

import androidx.room.InvalidationTracker;

import app.media2.ComplianceDao;
import app.media2.MediaDao;
import app.media2.MediaDaoImpl;
import app.media2.MediaRecordDaoImpl;

import app.data.k_2;
import app.data.v_2;

import f1.e_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Room database implementation with two tables, mediaRecords and caiFiles.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public volatile ComplianceDao complianceDao;

  public volatile MediaDao mediaDaoInstance;

  @Override
  public g1.c_2 e(k_2 configuration) {
    // The first hash string must equal the identity_hash written into room_master_table in a().
    // Change both together whenever the schema changes.
    final v_2 _openHelper = new v_2(configuration, new v_2.a_2(3) {
      @Override
      public void a(g1.a_2 db) {
        // These statements must agree column for column with the expected table built in g().
        // Otherwise the check there reports a mismatch.
        db.x("CREATE TABLE IF NOT EXISTS `mediaRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `contentHash` TEXT, `processing` INTEGER NOT NULL, `snapshotPermitted` INTEGER, `snapshotId` TEXT, `type` INTEGER NOT NULL, `dateModified` INTEGER, `localCaiEligible` INTEGER NOT NULL)");
        db.x("CREATE INDEX IF NOT EXISTS `index_mediaRecords_path` ON `mediaRecords` (`path`)");
        db.x("CREATE TABLE IF NOT EXISTS `caiFiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `contentHash` TEXT, `type` INTEGER NOT NULL, `dateModified` INTEGER)");
        db.x("CREATE INDEX IF NOT EXISTS `index_caiFiles_path` ON `caiFiles` (`path`)");
        db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 with INSERT OR REPLACE keeps a single row, however often this runs.
        db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2abbacd891d49bb980af0d5b45dcb7cc')");
      }

      @Override
      public void b(g1.a_2 db) {
        // Both tables and all their rows are lost here.
        db.x("DROP TABLE IF EXISTS `mediaRecords`");
        db.x("DROP TABLE IF EXISTS `caiFiles`");
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            // each registered callback must be non-null
            Objects.requireNonNull(AppDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void c(g1.a_2 db) {
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            // each registered callback must be non-null
            Objects.requireNonNull(AppDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void d(g1.a_2 db) {
        // The field is set before l(db) and the callbacks run, so anything they reach through this
        // instance sees the open database.
        AppDatabase_Impl.this.a = db;
        AppDatabase_Impl.this.l(db);
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).a(db);
          }
        }
      }

      @Override
      public void f(g1.a_2 db) {
        f1.c_2.a(db);
      }

      @Override
      public v_2.b_2 g(g1.a_2 db) {
        // The capacity matches the nine columns in the CREATE TABLE for mediaRecords. The third
        // argument is true exactly for the columns declared NOT NULL there.
        final HashMap<String, e_2.a_2> _columnsMediaRecords = new HashMap<String, e_2.a_2>(9);
        _columnsMediaRecords.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsMediaRecords.put("path", new e_2.a_2("path", "TEXT", false, 0, null, 1));
        _columnsMediaRecords.put("contentHash", new e_2.a_2("contentHash", "TEXT", false, 0, null, 1));
        _columnsMediaRecords.put("processing", new e_2.a_2("processing", "INTEGER", true, 0, null, 1));
        _columnsMediaRecords.put("snapshotPermitted", new e_2.a_2("snapshotPermitted", "INTEGER", false, 0, null, 1));
        _columnsMediaRecords.put("snapshotId", new e_2.a_2("snapshotId", "TEXT", false, 0, null, 1));
        _columnsMediaRecords.put("type", new e_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsMediaRecords.put("dateModified", new e_2.a_2("dateModified", "INTEGER", false, 0, null, 1));
        _columnsMediaRecords.put("localCaiEligible", new e_2.a_2("localCaiEligible", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysMediaRecords = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesMediaRecords = new HashSet<e_2.d_2>(1);
        _indicesMediaRecords.add(new e_2.d_2("index_mediaRecords_path", false, Arrays.asList("path")));
        final e_2 _infoMediaRecords = new e_2("mediaRecords", _columnsMediaRecords, _foreignKeysMediaRecords, _indicesMediaRecords);
        final e_2 _existingMediaRecords = e_2.a(db, "mediaRecords");
        // The first mismatching table returns at once, so caiFiles is not checked when
        // mediaRecords already differs.
        if (!_infoMediaRecords.equals(_existingMediaRecords)) {
          return new v_2.b_2(false, "mediaRecords(com.lorberio.lorberioCapture.feature.persistance.db.entity.MediaEntity).\n"
                  + " Expected:\n" + _infoMediaRecords + "\n"
                  + " Found:\n" + _existingMediaRecords);
        }
        final HashMap<String, e_2.a_2> _columnsCaiFiles = new HashMap<String, e_2.a_2>(5);
        _columnsCaiFiles.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsCaiFiles.put("path", new e_2.a_2("path", "TEXT", false, 0, null, 1));
        _columnsCaiFiles.put("contentHash", new e_2.a_2("contentHash", "TEXT", false, 0, null, 1));
        _columnsCaiFiles.put("type", new e_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsCaiFiles.put("dateModified", new e_2.a_2("dateModified", "INTEGER", false, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysCaiFiles = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesCaiFiles = new HashSet<e_2.d_2>(1);
        _indicesCaiFiles.add(new e_2.d_2("index_caiFiles_path", false, Arrays.asList("path")));
        final e_2 _infoCaiFiles = new e_2("caiFiles", _columnsCaiFiles, _foreignKeysCaiFiles, _indicesCaiFiles);
        final e_2 _existingCaiFiles = e_2.a(db, "caiFiles");
        if (!_infoCaiFiles.equals(_existingCaiFiles)) {
          return new v_2.b_2(false, "caiFiles(com.lorberio.lorberioCapture.feature.persistance.db.entity.CaiEntity).\n"
                  + " Expected:\n" + _infoCaiFiles + "\n"
                  + " Found:\n" + _existingCaiFiles);
        }
        // Both tables matched the expected columns and indices.
        return new v_2.b_2(true, null);
      }

      @Override
      public void e(g1.a_2 db) {
      }
    }, "2abbacd891d49bb980af0d5b45dcb7cc", "bbc9c133ca0a7317f4ddc14a214bb425");
    final Context context = configuration.b;
    final String name = configuration.c;
    // This check runs only after the open helper is built. A null context still ends in
    // IllegalArgumentException.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final g1.c_2.b_2 _sqliteConfig = new g1.c_2.b_2(context, name, _openHelper, false);
    final g1.c_2 config = configuration.a.a(_sqliteConfig);
    return config;
  }

  @Override
  public InvalidationTracker d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked. There are no views and no shadow tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mediaRecords","caiFiles");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO has type converters.
    _typeConvertersMap.put(ComplianceDao.class, Collections.emptyList());
    _typeConvertersMap.put(MediaDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends e1.a_2>> g() {
    final HashSet<Class<? extends e1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<e1.b_2> f(
      final Map<Class<? extends e1.a_2>, e1.a_2> autoMigrationSpecs) {
    // There are no auto-migrations. The list is fixed-size and empty.
    final List<e1.b_2> _autoMigrations = Arrays.asList(new e1.b_2[0]);
    return _autoMigrations;
  }

  @Override
  public ComplianceDao uploadDao() {
    // Double-checked locking: the field is volatile, so this unsynchronized read sees either null
    // or a fully built DAO. At most one DAO is created per database instance.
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

  @Override
  public MediaDao mediaDao() {
    // Same double-checked pattern as uploadDao, relying on the volatile field.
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
