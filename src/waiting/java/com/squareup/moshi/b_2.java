/*
 * Writes through a reflective call alone: d assembles the argument array and invokes the adapter
 * method, with no delegate adapter resolved.
 */
package com.squareup.moshi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Set;

import javax.annotation.Nullable;

/** Writes a value by invoking the adapter's method with the writer, the value and the parameter adapters. */
public class b_2 extends a_2.b_2 {
  public b_2(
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
  public void d(Moshi moshi, JsonWriter writer, @Nullable Object value)
      throws InvocationTargetException {
    // The argument order is fixed: the writer first, the value second, then every element of f in
    // order. With an empty f the array holds just two entries.
    Object[] args = new Object[f.length + 2];
    args[0] = writer;
    args[1] = value;
    System.arraycopy(f, 0, args, 2, f.length);
    try {
      d.invoke(c, args);
    } catch (IllegalAccessException e) {
      // The IllegalAccessException becomes an unchecked AssertionError, so d only declares
      // InvocationTargetException.
      throw new AssertionError();
    }
  }
}
