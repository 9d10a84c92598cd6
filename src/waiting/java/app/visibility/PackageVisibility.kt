/*
 * Singleton named "package" whose a returns 0 for itself, 1 when q0_2.a.a accepts the argument,
 * and -1 otherwise.
 */
package app.visibility

import se.q0_2
import se.r0_2

internal object PackageVisibility : r0_2("package", false) {
    override fun c(): r0_2 = q0_2.g_2.c

    override fun b(): String = "public/*package*/"

    override fun a(visibility: r0_2): Int? =
        when {
            this === visibility -> 0
            q0_2.a.a(visibility) -> 1
            else -> -1
        }
}
