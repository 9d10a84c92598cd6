/*
 * Supplies core services from a DatabaseHolder, chosen by the selector fixed at construction. Each
 * get() builds or looks up the value again, so caching depends on the wrapping done by whoever
 * holds the provider.
 */
package app.core;

import android.content.Context;

import javax.inject.Provider;

import app.auth2.EncryptedStringProvider;
import app.auth2.StringProvider;

import records.SyncRecordDao;

import reset.ResetManager;

public final class ServiceProvider implements Provider {
  public final DatabaseHolder module;

  public final int selector;

  public ServiceProvider(DatabaseHolder module, int selector) {
    this.selector = selector;
    this.module = module;
  }

  @Override
  public Object get() {
    switch (selector) {
    case 0: return provideStringProvider(module);
    case 1: return provideContext(module);
    case 2: return provideResetManager(module);
    // Catches selector 3 and any other value, such as -1 or 7, so every unexpected selector yields
    // the DAO.
    default: return provideDatabase(module);
    }
  }

  private static StringProvider provideStringProvider(DatabaseHolder module) {
    return new EncryptedStringProvider();
  }

  public static Context provideContext(DatabaseHolder module) {
    Context context = module.context;
    // Failing here at get() surfaces a missing context immediately, rather than in some later
    // consumer.
    if (context == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    } else {
      return context;
    }
  }

  private static ResetManager provideResetManager(DatabaseHolder module) {
    return new ResetManager();
  }

  private static SyncRecordDao provideDatabase(DatabaseHolder module) {
    // module.database itself must be non-null, or this line throws NullPointerException before the
    // check below runs.
    SyncRecordDao dao = module.database.getSyncDao();
    if (dao == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    } else {
      return dao;
    }
  }
}
