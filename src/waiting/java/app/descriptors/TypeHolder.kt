/*
 * Holds one anonymous a_3<Any?> subclass instance, exposed as a JVM static field.
 */
package app.descriptors

public object TypeHolder {
    @JvmField
    public val typeToken = object : kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<Any?>() {}
}
