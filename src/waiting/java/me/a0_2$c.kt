/*
 * Adapts a call to the owner's J method as a no-argument function.
 */
package me

class `a0_2$c`<T, V>(private val owner: a0_2<T, V>) : () -> Any? {
    override fun invoke(): Any? {
        return owner.J()
    }
}
