/*
 * Pairs a conversion with a JSON adapter chosen once at setup. a resolves the delegate h, and d
 * later converts each value through c and serializes the result with h. a must run before d, since
 * h is null until then.
 */
package com.squareup.moshi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Converts a value with the adapter's method, then writes the result with a delegate adapter.
 */
public class c_2 extends a_2.b_2 {
  /**
   * i holds the parameter types, j the delegate type, and k and l the qualifier sets of the
   * parameter and of the delegate.
   */
  public final Type[] i;
  public final Type j;
  public final Set k;
  public final Set l;
  public JsonAdapter<Object> h;

  public c_2(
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

    // i must hold at least one type, or i[0] throws. When the first parameter type and its
    // qualifiers both equal the delegate's, nextAdapter looks past factory; otherwise a plain
    // lookup for j and l is used.
    if (Types.equals(i[0], j) && k.equals(l)) {
      // Skip ourselves if present to avoid infinite recursion!
      h = moshi.nextAdapter(factory, j, l);
    } else {
      h = moshi.adapter(j, l);
    }
  }

  @Override
  public void d(Moshi moshi, JsonWriter writer, @Nullable Object value)
      throws InvocationTargetException {
    // h serializes the converted result, not the original value.
    Object delegateValue = c(value);
    h.toJson(writer, delegateValue);
  }
}
