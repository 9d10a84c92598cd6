/*
 * Singleton named "protected_static"; c returns q0_2.g_2.c and b returns a fixed label.
 */
package app.visibility

import se.q0_2
import se.r0_2

internal object ProtectedStaticVisibility : r0_2("protected_static", true) {
    override fun c(): r0_2 = q0_2.g_2.c

    override fun b(): String = "protected/*protected static*/"

}
