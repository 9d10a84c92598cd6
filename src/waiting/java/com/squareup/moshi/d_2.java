/*
 * The read path with no delegate: b passes the reader straight to c and returns whatever it
 * yields.
 */
package com.squareup.moshi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Reads a value by invoking the adapter's method with the reader.
 */
public class d_2 extends a_2.b_2 {
  public d_2(
      Type returnType,
      Set annotations,
      Object adapter,
      Method method,
      int parameterCount,
      int adapterOffset,
      boolean nullable) {
    super(returnType, annotations, adapter, method, parameterCount, adapterOffset, nullable);
  }

  @Override
  public Object b(Moshi moshi, JsonReader reader) throws InvocationTargetException {
    return c(reader);
  }
}
