package app.constants

import af.c0_2
import qf.b_2

/**
 * Fixed set built once from six [c0_2] entries.
 */
object MediaTypeSets {
    /**
     * Built once; entries mapping to the same value collapse in the set.
     */
    val supportedTypes: Set<b_2> =
        listOf(
            c0_2.a,
            c0_2.h,
            c0_2.i,
            c0_2.c,
            c0_2.d,
            c0_2.f,
        ).map { b_2.l(it) }.toSet()
}
