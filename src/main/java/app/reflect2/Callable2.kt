/*
 * Wraps a reflective Member so it can be invoked with an argument array, and exposes its parameter
 * and return types.
 */
package app.reflect2

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Type

/**
 * Something that may be called with some parameters and returns a value.
 */
interface Callable2<out M : Member> {
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun invoke(args: Array<Any?>): Any?

    /** Types of parameters. */
    val parameterTypes: List<Type>

    val returnType: Type

    val member: M

    object CallableChecks {
        @JvmStatic
        fun <M : Member> checkArgumentCount(callable: Callable2<M>, args: Array<Any?>) {
            // For example, two parameter types and three arguments throw IllegalArgumentException,
            // and nothing is invoked.
            if (callable.parameterTypes.size != args.size) {
                throw IllegalArgumentException("Callable expects ${callable.parameterTypes.size} arguments, but ${args.size} were provided.")
            }
        }
    }
}
