/*
 * A container that rejects every lookup by throwing through M, except C, which returns null for
 * any index.
 */
package me

internal object b_2 : o_2() {
    /**
     * Its Nothing return type lets each override use M() as its result.
     */
    fun M(): Nothing {
        throw ce.a_2("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection")
    }

    override fun e(): Class<*> = M()

    override fun s(): Collection<kotlin.reflect.jvm.internal.impl.descriptors.d_2> = M()

    override fun F(name: qf.f_2): Collection<se.a0_2> = M()

    override fun t(name: qf.f_2): Collection<kotlin.reflect.jvm.internal.impl.descriptors.e_2> = M()

    override fun C(i: Int): se.a0_2? = null
}
