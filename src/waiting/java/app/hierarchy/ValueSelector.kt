/*
 * A function value that reads value() from any ValueHolder.
 */
package app.hierarchy

import app.model.ValueHolder

val ValueSelector: (ValueHolder<*>) -> Any? = { it.value() }
