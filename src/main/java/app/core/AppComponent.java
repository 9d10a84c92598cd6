package app.core;

import android.content.Context;

import androidx.appcompat.app.q_2;

import app.auth2.StringProvider;

import com.squareup.moshi.Moshi;

import records.SyncRecordDao;

import retrofit2.Retrofit;

import wg.v_2;

/**
 * Holds one provider per dependency. Every field except context is wrapped in cd.a_2 unless it
 * already is one.
 */
public final class AppComponent implements AppGraph {
  public final DatabaseHolder module;

  public rd.a_2<StringProvider> tokenStore;

  public rd.a_2<Context> context;

  public rd.a_2<SyncRecordDao> database;

  public rd.a_2<Moshi> moshi;

  public rd.a_2<v_2> okHttpClient;

  public rd.a_2<Retrofit> retrofit;

  public AppComponent(DatabaseHolder module, ClientHolder clientModule, Builder builder) {
    this.module = module;
    initialize(module, clientModule);
  }

  // Providers that are not already cached get wrapped in cd.a_2.
  private void initialize(final DatabaseHolder module, final ClientHolder clientModule) {
    // Order matters: each provider is handed the field values current at its construction. Moving
    // context, okHttpClient or moshi below the provider that reads them would pass null.
    rd.a_2 databaseProvider = new ServiceProvider(module, 3);
    this.database = !(databaseProvider instanceof cd.a_2) ? new cd.a_2<>(databaseProvider) : databaseProvider;
    // context stays unwrapped, so each get() reads module.context again.
    this.context = new ServiceProvider(module, 1);
    rd.a_2 resetManagerProvider = new ServiceProvider(module, 2);
    // resetManager is kept local; only the client provider receives it.
    rd.a_2 resetManager = !(resetManagerProvider instanceof cd.a_2)
        ? new cd.a_2<>(resetManagerProvider) : resetManagerProvider;
    // Selector 0 selects the client branch, which uses context and resetManager.
    rd.a_2 clientProvider = new NetworkProvider(clientModule, context, resetManager, 0);
    this.okHttpClient = !(clientProvider instanceof cd.a_2) ? new cd.a_2<>(clientProvider) : clientProvider;
    rd.a_2 moshiProvider = new q_2(clientModule);
    if (!(moshiProvider instanceof cd.a_2)) {
      moshiProvider = new cd.a_2<>(moshiProvider);
    }
    this.moshi = moshiProvider;
    // Selector 1 selects the Retrofit branch, which reads the okHttpClient and moshi fields set
    // above.
    rd.a_2 retrofitProvider = new NetworkProvider(clientModule, okHttpClient, moshi, 1);
    this.retrofit = !(retrofitProvider instanceof cd.a_2) ? new cd.a_2<>(retrofitProvider) : retrofitProvider;
    rd.a_2 tokenStoreProvider = new ServiceProvider(module, 0);
    this.tokenStore = !(tokenStoreProvider instanceof cd.a_2)
        ? new cd.a_2<>(tokenStoreProvider) : tokenStoreProvider;
  }
}
