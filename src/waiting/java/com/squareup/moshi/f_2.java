/*
 * An array adapter and the factory that builds it. c matches any generic or class array type
 * without qualifiers, looks up an adapter for the element type, and wraps a new f_2 in nullSafe.
 * fromJson and toJson then move elements one at a time through the element adapter b, and fromJson
 * builds arrays of the component class a.
 */
package com.squareup.moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Converts arrays to JSON arrays containing their converted contents. This supports both generic
 * array types and raw array types like {@code Foo[]}.
 */
public final class f_2 extends JsonAdapter<Object> {
  public static final JsonAdapter.Factory c = new Factory() {
    @Override public @Nullable JsonAdapter<?> create(
        Type type, Set<? extends Annotation> annotations, Moshi moshi) {
      Type elementType;
      if (type instanceof GenericArrayType) {
        GenericArrayType genericArrayType = (GenericArrayType) type;
        elementType = genericArrayType.getGenericComponentType();
      } else if (type instanceof Class && ((Class) type).isArray()) {
        Class<?> cls = (Class<?>) type;
        elementType = cls.getComponentType();
      } else {
        return null;
      }

      // Qualified array types are left to other factories by returning null, as non-array types
      // are above.
      if (!annotations.isEmpty()) return null;

      Class<?> elementClass = Types.getRawType(elementType);
      JsonAdapter<Object> elementAdapter = moshi.adapter(elementType);
      // The nullSafe wrapper handles JSON null and null arrays, so fromJson and toJson never
      // receive a null array.
      return new f_2(elementClass, elementAdapter).nullSafe();
    }
  };

  public final Class<?> a;
  public final JsonAdapter<Object> b;

  public f_2(Class<?> componentType, JsonAdapter<Object> elementAdapter) {
    this.a = componentType;
    this.b = elementAdapter;
  }

  @Override public Object fromJson(JsonReader reader) {
    // Elements are buffered first because their count is only known after the loop. For int[], the
    // input [4,5,6] gives a list of three Integers and then an int array of length three.
    List<Object> list = new ArrayList<>();
    reader.a();
    while (reader.g()) {
      list.add(b.fromJson(reader));
    }
    reader.d();
    Object array = Array.newInstance(a, list.size());
    for (int i = 0; i < list.size(); i++) {
      // Array.set unwraps boxed values when a is a primitive class such as int.
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  @Override public void toJson(JsonWriter writer, Object value) {
    writer.a();
    // Array.get boxes primitive elements, so b receives objects even for int[]. An empty array
    // writes no elements.
    for (int i = 0, size = Array.getLength(value); i < size; i++) {
      b.toJson(writer, Array.get(value, i));
    }
    writer.f();
  }

  @Override public String toString() {
    // The adapter prints as the element adapter's text followed by ".array()".
    return b + ".array()";
  }
}
