package com.lorberio.lib.database;

import android.content.Context;

import app.data.k_2;
import app.data.u_2;
import app.data.v_2;

import records.CacheDao;
import records.CacheDao_Impl;
import records.ExtensionDao;
import records.ExtensionDao_Impl;
import records.HashDao;
import records.HashDao_Impl;
import records.SyncDao;
import records.SyncDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Defines four tables, validates their shape on open, and hands out one lazily built DAO of each
 * kind.
 */
public final class SRLDatabase_Impl extends SRLDatabase {

  /**
   * volatile is required for the unlocked first read in the lazy getters below.
   */
  public volatile SyncDao _syncDao;

  public volatile ExtensionDao _extensionDao;

  public volatile HashDao _hashDao;

  public volatile CacheDao _cacheDao;

  @Override
  public androidx.room.c_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created and dropped below; a new table needs adding in all
    // three places.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "syncRecords","settingsRecords","heartbeats","reactiveFiles");
  }

  @Override
  public g1.c_2 e(k_2 config) {
    final v_2 _openCallback = new v_2(config, new v_2.a_2(6) {
      @Override
      public void a(final g1.a_2 _db) {
        // IF NOT EXISTS makes re-running this harmless. Column definitions must match the expected
        // shapes in g(), or validation fails on open.
        _db.x("CREATE TABLE IF NOT EXISTS `syncRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `method` TEXT, `body` TEXT, `headers` TEXT, `contentHash` TEXT)");
        _db.x("CREATE TABLE IF NOT EXISTS `settingsRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `value` TEXT)");
        _db.x("CREATE TABLE IF NOT EXISTS `heartbeats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nonce` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.x("CREATE TABLE IF NOT EXISTS `reactiveFiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentHash` TEXT NOT NULL, `type` INTEGER NOT NULL)");
        _db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the first hash passed to the open callback below; a schema
        // change needs both updated together.
        _db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '478855502d4a2416694a56da59bdab77')");
      }

      @Override
      public void b(final g1.a_2 _db) {
        // Drops every table, so all stored records are lost.
        _db.x("DROP TABLE IF EXISTS `syncRecords`");
        _db.x("DROP TABLE IF EXISTS `settingsRecords`");
        _db.x("DROP TABLE IF EXISTS `heartbeats`");
        _db.x("DROP TABLE IF EXISTS `reactiveFiles`");
        // Only checks that each registered entry is non-null; a null entry throws.
        if (SRLDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = SRLDatabase_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull(SRLDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void c(final g1.a_2 _db) {
        if (SRLDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = SRLDatabase_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull(SRLDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void d(final g1.a_2 _db) {
        // The handle is stored before l() and the per-entry callbacks run.
        SRLDatabase_Impl.this.a = _db;
        SRLDatabase_Impl.this.l(_db);
        if (SRLDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = SRLDatabase_Impl.this.g.size(); _i < _size; _i++) {
            SRLDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void e(final g1.a_2 _db) {
      }

      @Override
      public void f(final g1.a_2 _db) {
        // Passes the database handle to f1.c_2.a.
        f1.c_2.a(_db);
      }

      @Override
      public v_2.b_2 g(final g1.a_2 _db) {
        // Each table's expected shape is compared with the one read from the database. The first
        // mismatch returns a failure naming the table with both descriptions, and later tables go
        // unchecked.
        final HashMap<String, f1.e_2.a_2> _columnsSyncRecords = new HashMap<String, f1.e_2.a_2>(6);
        _columnsSyncRecords.put("id", new f1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSyncRecords.put("url", new f1.e_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("method", new f1.e_2.a_2("method", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("body", new f1.e_2.a_2("body", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("headers", new f1.e_2.a_2("headers", "TEXT", false, 0, null, 1));
        _columnsSyncRecords.put("contentHash", new f1.e_2.a_2("contentHash", "TEXT", false, 0, null, 1));
        final HashSet<f1.e_2.b_2> _foreignKeysSyncRecords = new HashSet<f1.e_2.b_2>(0);
        final HashSet<f1.e_2.d_2> _indicesSyncRecords = new HashSet<f1.e_2.d_2>(0);
        final f1.e_2 _infoSyncRecords = new f1.e_2("syncRecords", _columnsSyncRecords, _foreignKeysSyncRecords, _indicesSyncRecords);
        final f1.e_2 _existingSyncRecords = f1.e_2.a(_db, "syncRecords");
        if (!_infoSyncRecords.equals(_existingSyncRecords)) {
          return new v_2.b_2(false, "syncRecords(com.lorberio.lib.database.record.SyncRecord).\n"
                  + " Expected:\n" + _infoSyncRecords + "\n"
                  + " Found:\n" + _existingSyncRecords);
        }
        final HashMap<String, f1.e_2.a_2> _columnsSettingsRecords = new HashMap<String, f1.e_2.a_2>(3);
        _columnsSettingsRecords.put("id", new f1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSettingsRecords.put("name", new f1.e_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsSettingsRecords.put("value", new f1.e_2.a_2("value", "TEXT", false, 0, null, 1));
        final HashSet<f1.e_2.b_2> _foreignKeysSettingsRecords = new HashSet<f1.e_2.b_2>(0);
        final HashSet<f1.e_2.d_2> _indicesSettingsRecords = new HashSet<f1.e_2.d_2>(0);
        final f1.e_2 _infoSettingsRecords = new f1.e_2("settingsRecords", _columnsSettingsRecords, _foreignKeysSettingsRecords, _indicesSettingsRecords);
        final f1.e_2 _existingSettingsRecords = f1.e_2.a(_db, "settingsRecords");
        if (!_infoSettingsRecords.equals(_existingSettingsRecords)) {
          return new v_2.b_2(false, "settingsRecords(com.lorberio.lib.database.record.SettingsRecord).\n"
                  + " Expected:\n" + _infoSettingsRecords + "\n"
                  + " Found:\n" + _existingSettingsRecords);
        }
        final HashMap<String, f1.e_2.a_2> _columnsHeartbeats = new HashMap<String, f1.e_2.a_2>(3);
        _columnsHeartbeats.put("id", new f1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsHeartbeats.put("nonce", new f1.e_2.a_2("nonce", "TEXT", true, 0, null, 1));
        _columnsHeartbeats.put("timestamp", new f1.e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<f1.e_2.b_2> _foreignKeysHeartbeats = new HashSet<f1.e_2.b_2>(0);
        final HashSet<f1.e_2.d_2> _indicesHeartbeats = new HashSet<f1.e_2.d_2>(0);
        final f1.e_2 _infoHeartbeats = new f1.e_2("heartbeats", _columnsHeartbeats, _foreignKeysHeartbeats, _indicesHeartbeats);
        final f1.e_2 _existingHeartbeats = f1.e_2.a(_db, "heartbeats");
        if (!_infoHeartbeats.equals(_existingHeartbeats)) {
          return new v_2.b_2(false, "heartbeats(com.lorberio.lib.database.record.HeartbeatRecord).\n"
                  + " Expected:\n" + _infoHeartbeats + "\n"
                  + " Found:\n" + _existingHeartbeats);
        }
        final HashMap<String, f1.e_2.a_2> _columnsReactiveFiles = new HashMap<String, f1.e_2.a_2>(3);
        _columnsReactiveFiles.put("id", new f1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsReactiveFiles.put("contentHash", new f1.e_2.a_2("contentHash", "TEXT", true, 0, null, 1));
        _columnsReactiveFiles.put("type", new f1.e_2.a_2("type", "INTEGER", true, 0, null, 1));
        final HashSet<f1.e_2.b_2> _foreignKeysReactiveFiles = new HashSet<f1.e_2.b_2>(0);
        final HashSet<f1.e_2.d_2> _indicesReactiveFiles = new HashSet<f1.e_2.d_2>(0);
        final f1.e_2 _infoReactiveFiles = new f1.e_2("reactiveFiles", _columnsReactiveFiles, _foreignKeysReactiveFiles, _indicesReactiveFiles);
        final f1.e_2 _existingReactiveFiles = f1.e_2.a(_db, "reactiveFiles");
        if (!_infoReactiveFiles.equals(_existingReactiveFiles)) {
          return new v_2.b_2(false, "reactiveFiles(com.lorberio.lib.database.record.ReactiveRecord).\n"
                  + " Expected:\n" + _infoReactiveFiles + "\n"
                  + " Found:\n" + _existingReactiveFiles);
        }
        // Reached only when all four tables match.
        return new v_2.b_2(true, null);
      }
    }, "478855502d4a2416694a56da59bdab77", "be591abd69ccb2dfa7010c0327e32fd4");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context fails here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final g1.c_2.b_2 _sqliteConfig = new g1.c_2.b_2(_context, _name, _openCallback, false);
    final g1.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<e1.b_2> f(
      Map<Class<? extends e1.a_2>, e1.a_2> autoMigrationSpecs) {
    // No automatic migrations are supplied, so the list is always empty.
    return Arrays.asList(new e1.b_2[0]);
  }

  @Override
  public Set<Class<? extends e1.a_2>> g() {
    // The returned set is always empty.
    final HashSet<Class<? extends e1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Every DAO maps to an empty list.
    _typeConvertersMap.put(SyncDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ExtensionDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(HashDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CacheDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the fast path reads without a lock, and the recheck inside the lock
   * ensures only one instance is ever built. It relies on the field being volatile.
   */
  @Override
  public HashDao getHashDao() {
    if (_hashDao != null) {
      return _hashDao;
    } else {
      synchronized(this) {
        if(_hashDao == null) {
          _hashDao = new HashDao_Impl(this);
        }
        return _hashDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getHashDao().
   */
  @Override
  public CacheDao getCacheDao() {
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        if(_cacheDao == null) {
          _cacheDao = new CacheDao_Impl(this);
        }
        return _cacheDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getHashDao().
   */
  @Override
  public ExtensionDao getExtensionDao() {
    if (_extensionDao != null) {
      return _extensionDao;
    } else {
      synchronized(this) {
        if(_extensionDao == null) {
          _extensionDao = new ExtensionDao_Impl(this);
        }
        return _extensionDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern as getHashDao().
   */
  @Override
  public SyncDao getSyncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }
}
