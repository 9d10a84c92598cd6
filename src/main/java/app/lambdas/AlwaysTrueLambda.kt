package app.lambdas

/** A function that returns true for any input. */
internal object AlwaysTrueLambda : (Any?) -> Boolean {
    /**
     * Accepts every value, null included.
     */
    override fun invoke(value: Any?): Boolean = true
}
