/*
 * Builds the app's dependency graph once, at construction, from a DatabaseHolder and a
 * ClientHolder. Each dependency gets a ServiceProvider or NetworkProvider whose selector picks
 * what its get() builds. Every provider except context is wrapped in DoubleCheck, so each yields
 * one shared instance, created on its first get(). Assignment order matters: the context and
 * reset-manager providers must exist before the OkHttpClient provider, and the client and Moshi
 * providers before the Retrofit provider.
 */
package app.core;

import android.content.Context;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import app.auth2.StringProvider;

import com.squareup.moshi.Moshi;

import records.SyncRecordDao;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

/**
 * Holds one provider per dependency. Every field except context is wrapped in DoubleCheck unless it
 * already is one.
 */
public final class AppComponent {
  public final DatabaseHolder module;

  public Provider<StringProvider> tokenStore;

  public Provider<Context> context;

  public Provider<SyncRecordDao> database;

  public Provider<Moshi> moshi;

  public Provider<OkHttpClient> okHttpClient;

  public Provider<Retrofit> retrofit;

  public AppComponent(DatabaseHolder module, ClientHolder clientModule) {
    this.module = module;
    initialize(module, clientModule);
  }

  // Providers that are not already cached get wrapped in DoubleCheck.
  private void initialize(final DatabaseHolder module, final ClientHolder clientModule) {
    Provider databaseProvider = new ServiceProvider(module, 3);
    // A freshly built ServiceProvider is never a DoubleCheck, so this check always wraps it.
    this.database = !(databaseProvider instanceof DoubleCheck) ? DoubleCheck.provider(databaseProvider) : databaseProvider;
    // Left unwrapped, so every get() reads module.context again and throws NullPointerException
    // when it is null.
    this.context = new ServiceProvider(module, 1);
    Provider resetManagerProvider = new ServiceProvider(module, 2);
    Provider resetManager = !(resetManagerProvider instanceof DoubleCheck)
        ? DoubleCheck.provider(resetManagerProvider) : resetManagerProvider;
    // Selector 0 builds the client. Because the types are raw, swapping the context and
    // reset-manager arguments compiles but fails only when get() is called.
    Provider clientProvider = new NetworkProvider(clientModule, context, resetManager, 0);
    this.okHttpClient = !(clientProvider instanceof DoubleCheck) ? DoubleCheck.provider(clientProvider) : clientProvider;
    Provider moshiProvider = new MoshiProvider(clientModule);
    if (!(moshiProvider instanceof DoubleCheck)) {
      moshiProvider = DoubleCheck.provider(moshiProvider);
    }
    this.moshi = moshiProvider;
    // Selector 1 builds Retrofit. This relies on okHttpClient and moshi having been assigned
    // above.
    Provider retrofitProvider = new NetworkProvider(clientModule, okHttpClient, moshi, 1);
    this.retrofit = !(retrofitProvider instanceof DoubleCheck) ? DoubleCheck.provider(retrofitProvider) : retrofitProvider;
    Provider tokenStoreProvider = new ServiceProvider(module, 0);
    this.tokenStore = !(tokenStoreProvider instanceof DoubleCheck)
        ? DoubleCheck.provider(tokenStoreProvider) : tokenStoreProvider;
  }
}
