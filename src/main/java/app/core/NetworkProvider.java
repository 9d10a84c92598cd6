package app.core;

import android.content.Context;

import com.lorberio.lib.network.AuthenticationInterceptor;
import com.lorberio.lib.network.SSLExceptionInterceptor;
import com.squareup.moshi.Moshi;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import reset.ResetManager;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/**
 * One class serves two providers. Selector 0 builds the client; any other value builds Retrofit.
 * The two dependencies change type with the selector.
 */
public final class NetworkProvider implements Provider {
  public final ClientHolder module;

  public final Provider<Context> dependency;

  public final Provider<ResetManager> dependency2;

  public final int selector;

  public NetworkProvider(ClientHolder module, Provider dependency,
      Provider dependency2, int selector) {
    this.selector = selector;
    this.module = module;
    this.dependency = dependency;
    this.dependency2 = dependency2;
  }

  @Override
  public Object get() {
    switch (selector) {
    case 0: return provideOkHttpClient(module, dependency.get(), dependency2.get());
    // Every non-zero selector lands here. dependency must yield an OkHttpClient and dependency2 a
    // Moshi, or the casts throw ClassCastException.
    default: return provideRetrofit(module, (OkHttpClient) (Object) dependency.get(), (Moshi) (Object) dependency2.get());
    }
  }

  private Object provideOkHttpClient(ClientHolder module, Context context, ResetManager resetManager) {
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    // Connect, read and write timeouts get 10 seconds, 1 minute and 7 minutes respectively.
    clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
    clientBuilder.readTimeout(1L, TimeUnit.MINUTES);
    clientBuilder.writeTimeout(7L, TimeUnit.MINUTES);
    // Certificate pins for the API host
    CertificatePinner.Builder pins = new CertificatePinner.Builder();
    // Both key arrays pin the same host. A further key for it goes into one of these arrays.
    String[] akidKeys = new String[] {"sha256/SdotTKTnUkneS99hfCLeAvl0/jQqRLO7iTZcRbpxaYU="};
    for (String akidKey : akidKeys) {
      String domain = "api.service.example";
      pins.add(domain, akidKey);
    }
    String[] cnKeys = new String[] {"sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="};
    for (String cnKey : cnKeys) {
      String domain = "api.service.example";
      pins.add(domain, cnKey);
    }
    // The pinner drops repeated host and pin pairs while keeping insertion order.
    clientBuilder.certificatePinner(pins.build());
    // The module's client is optional and is added as a network interceptor only when non-null.
    if (module.client != null) {
      clientBuilder.addNetworkInterceptor(module.client);
    }
    // Both application interceptors are added in this order: SSL first, then authentication.
    SSLExceptionInterceptor interceptor = new SSLExceptionInterceptor(context);
    clientBuilder.addInterceptor(interceptor);
    AuthenticationInterceptor authInterceptor = new AuthenticationInterceptor(context, resetManager);
    clientBuilder.addInterceptor(authInterceptor);
    return clientBuilder.build();
  }

  private Object provideRetrofit(ClientHolder module, OkHttpClient okHttpClient, Moshi moshi) {
    // The base-URL setting (system property lorberio.baseUrl, read at startup) wins over
    // the built-in host.
    String baseUrl = ServiceLocator.instance.getBaseUrl() != null
        ? ServiceLocator.instance.getBaseUrl() : "https://api.service.example/";
    // The base URL must end in a slash, which leaves an empty last path segment. Otherwise
    // Retrofit.Builder.baseUrl throws IllegalArgumentException.
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build();
  }
}
