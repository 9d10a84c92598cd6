/*
 * The read-side counterpart of c_2: a resolves a delegate h once, and b reads with h before
 * passing the value to c. a must run first, since h is null until then.
 */
package com.squareup.moshi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Reads a value with a delegate adapter, then converts it with the adapter's method.
 */
public class e_2 extends a_2.b_2 {
  /**
   * i holds the parameter types, j the delegate type, and k and l the qualifier sets of the
   * parameter and of the delegate.
   */
  public final Type[] i;
  public final Type j;
  public final Set k;
  public final Set l;
  public JsonAdapter<Object> h;

  public e_2(
      Type returnType,
      Set annotations,
      Object adapter,
      Method method,
      int parameterCount,
      int adapterOffset,
      boolean nullable,
      Type[] parameterTypes,
      Type delegateType,
      Set qualifiers,
      Set delegateQualifiers) {
    super(returnType, annotations, adapter, method, parameterCount, adapterOffset, nullable);
    this.i = parameterTypes;
    this.j = delegateType;
    this.k = qualifiers;
    this.l = delegateQualifiers;
  }

  @Override
  public void a(Moshi moshi, JsonAdapter.Factory factory) {
    super.a(moshi, factory);

    // Unlike c_2, the lookup uses i[0] and k, because h must produce the value that c receives.
    // When these equal j and l, nextAdapter skips factory.
    if (Types.equals(i[0], j) && k.equals(l)) {
      // Skip ourselves if present to avoid infinite recursion!
      h = moshi.nextAdapter(factory, i[0], k);
    } else {
      h = moshi.adapter(i[0], k);
    }
  }

  @Override
  public Object b(Moshi moshi, JsonReader reader) throws InvocationTargetException {
    // h consumes the JSON value from reader first; only its result reaches c.
    Object delegateValue = h.fromJson(reader);
    return c(delegateValue);
  }
}
