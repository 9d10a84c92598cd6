package app.reflect

/**
 * Represents a function, property, or constructor.
 */
interface KCallable<out R> : KAnnotatedElement {

    fun call(vararg args: Any?): R

    fun callBy(args: Map<KParameter, Any?>): R

    fun getName(): String

    fun getParameters(): List<KParameter>

    fun getReturnType(): KType
}
