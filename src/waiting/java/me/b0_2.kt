/*
 * Property object with two receivers. Calling it, or calling its getter, goes through N, which
 * asks the getter's h for the value, so overriding N changes both paths.
 */
package me

import java.lang.reflect.Field

open class b0_2<D, E, out V>(
    container: o_2,
    descriptor: se.a0_2
) : c0_2<V>(container, descriptor), (D, E) -> V {
    private val _getter = n0_2.b_2<a_2<D, E, V>> {
        a_2(this)
    }

    /**
     * PUBLICATION mode lets concurrent threads compute J() more than once but keeps only the first
     * result.
     */
    val D: Lazy<Field?> = lazy(LazyThreadSafetyMode.PUBLICATION) { J() }

    open fun N(thisRef: D, extensionReceiver: E): V = L().h(thisRef, extensionReceiver)

    override fun L(): a_2<D, E, V> = _getter()

    override fun k(): ke.k_2.b_2<V> = L()

    override fun invoke(thisRef: D, extensionReceiver: E): V = N(thisRef, extensionReceiver)

    class a_2<D, E, out V>(
        val property: b0_2<D, E, V>
    ) : c0_2.b_2<V>(), (D, E) -> V {
        override fun K(): c0_2<V> {
            return property
        }

        override fun invoke(thisRef: D, extensionReceiver: E): V = property.N(thisRef, extensionReceiver)

        override fun v(): ke.k_2<V> {
            return property
        }
    }
}
