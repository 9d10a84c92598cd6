package app.lambdas

/** A no-op function of three arguments. */
internal object ConstantUnitLambda : (Any?, Any?, Any?) -> Unit {
    /**
     * All three arguments are ignored; calling it has no effect.
     */
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
    ) {
    }
}
