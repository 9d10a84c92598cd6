/*
 * Singleton named "protected_and_package". Its a returns 0 for an equal argument and null for
 * q0_2.b_2.c, both checked before q0_2.a.a. It returns 1 when q0_2.a.a accepts the argument and -1
 * otherwise.
 */
package app.visibility

import se.q0_2
import se.r0_2

internal object ProtectedAndPackageVisibility : r0_2("protected_and_package", true) {
    override fun c(): r0_2 = q0_2.g_2.c

    override fun b(): String = "protected/*protected and package*/"

    override fun a(visibility: r0_2): Int? {
        if (this == visibility) {
            return 0
        } else if (visibility === q0_2.b_2.c) {
            return null
        }
        return when {
            q0_2.a.a(visibility) -> {
                1
            }
            else -> {
                -1
            }
        }
    }
}
