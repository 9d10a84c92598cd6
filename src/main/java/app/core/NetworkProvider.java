package app.core;

import android.content.Context;

import com.lorberio.lib.network.AuthenticationInterceptor;
import com.lorberio.lib.network.SSLExceptionInterceptor;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import reset.ResetManager;

import retrofit2.Retrofit;

import wg.r_2;
import wg.v_2;

/**
 * One class serves two providers. Selector 0 builds the client; any other value builds Retrofit.
 * The two dependencies change type with the selector.
 */
public final class NetworkProvider implements rd.a_2 {
  public final ClientHolder module;

  public final rd.a_2<Context> dependency;

  public final rd.a_2<ResetManager> dependency2;

  public final int selector;

  public NetworkProvider(ClientHolder module, rd.a_2 dependency,
      rd.a_2 dependency2, int selector) {
    this.selector = selector;
    this.module = module;
    this.dependency = dependency;
    this.dependency2 = dependency2;
  }

  @Override
  public Object get() {
    switch (selector) {
    case 0: return provideOkHttpClient(module, dependency.get(), dependency2.get());
    // Every non-zero selector lands here. dependency must yield a v_2 and dependency2 a Moshi, or
    // the casts throw ClassCastException.
    default: return provideRetrofit(module, (v_2) (Object) dependency.get(), (Moshi) (Object) dependency2.get());
    }
  }

  private Object provideOkHttpClient(ClientHolder module, Context context, ResetManager resetManager) {
    v_2.b_2 clientBuilder = new v_2.b_2();
    // The three fields get 10 seconds, 1 minute and 7 minutes respectively.
    clientBuilder.s = xg.d_2.b("timeout", 10L, TimeUnit.SECONDS);
    clientBuilder.t = xg.d_2.b("timeout", 1L, TimeUnit.MINUTES);
    clientBuilder.u = xg.d_2.b("timeout", 7L, TimeUnit.MINUTES);
    // Certificate pins for the API host
    ArrayList<wg.f_2.a_2> pins = new ArrayList<wg.f_2.a_2>();
    // Both key arrays pin the same host. A further key for it goes into one of these arrays.
    String[] akidKeys = new String[] {"sha256/SdotTKTnUkneS99hfCLeAvl0/jQqRLO7iTZcRbpxaYU="};
    for (String akidKey : akidKeys) {
      String domain = "api.service.example";
      pins.add(new wg.f_2.a_2(domain, akidKey));
    }
    String[] cnKeys = new String[] {"sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="};
    for (String cnKey : cnKeys) {
      String domain = "api.service.example";
      pins.add(new wg.f_2.a_2(domain, cnKey));
    }
    // LinkedHashSet drops repeated host and pin pairs while keeping insertion order.
    clientBuilder.k = new wg.f_2(new LinkedHashSet<>(pins), null);
    // The module's client is optional and is added to list e only when non-null.
    if (module.client != null) {
      clientBuilder.e.add(module.client);
    }
    // Both interceptors go into list d in this order: SSL first, then authentication.
    SSLExceptionInterceptor interceptor = new SSLExceptionInterceptor(context);
    clientBuilder.d.add(interceptor);
    AuthenticationInterceptor authInterceptor = new AuthenticationInterceptor(context, resetManager);
    clientBuilder.d.add(authInterceptor);
    return new v_2(clientBuilder);
  }

  private Object provideRetrofit(ClientHolder module, v_2 okHttpClient, Moshi moshi) {
    retrofit2.l_2 platform = retrofit2.l_2.c;
    ArrayList converterFactories = new ArrayList<>();
    ArrayList callAdapterFactories = new ArrayList<>();
    r_2 baseUrl = r_2.j("https://api.service.example/");
    List<String> pathSegments = baseUrl.f;
    // The base URL must end in a slash, which leaves an empty last path segment. Otherwise
    // construction throws IllegalArgumentException.
    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
      throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
    }
    converterFactories.add(new mh.a_2(moshi, false, false, false));
    Executor callbackExecutor = platform.a();
    ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
    retrofit2.e_2 executorFactory = new retrofit2.e_2(callbackExecutor);
    // When platform.a is set, retrofit2.c_2.a goes ahead of the executor factory. Otherwise the
    // executor factory is the only entry.
    allCallAdapterFactories.addAll(platform.a
        ? Arrays.asList(new retrofit2.b_2.a_2[] {retrofit2.c_2.a, executorFactory})
        : Collections.singletonList(executorFactory));
    // Capacity is the converters plus the leading built-in plus one when platform.a is set. With
    // one Moshi factory that is 2 or 3.
    ArrayList allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + (platform.a ? 1 : 0));
    allConverterFactories.add(new retrofit2.a_2());
    allConverterFactories.addAll(converterFactories);
    allConverterFactories.addAll(platform.a ? Collections.singletonList(retrofit2.h_2.a) : Collections.emptyList());
    return new Retrofit(okHttpClient, baseUrl, Collections.unmodifiableList(allConverterFactories),
        Collections.unmodifiableList(allCallAdapterFactories), callbackExecutor, false);
  }
}
