package app.media

import sg.g0_2
import ug.k_2
import vd.f_2

/**
 * Both members resolve on first access and keep that value thereafter.
 */
open class LazyServices {
    @JvmField
    val primary = lazy { k_2.a }

    @JvmField
    val secondary: Lazy<f_2> = lazy { g0_2.c }
    fun getSecondary(): f_2 { return secondary.value }
}
