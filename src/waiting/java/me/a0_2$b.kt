/*
 * Adapts a call to a0_2.a_2 on the given owner as a no-argument function.
 */
package me

class `a0_2$b`<T, V>(private val owner: a0_2<T, V>) : () -> Any? {
    override fun invoke(): Any? {
        return a0_2.a_2(owner)
    }
}
