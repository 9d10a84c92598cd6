package app.reflect

/**
 * Represents a type: a class (possibly generic) or a type parameter, and its type arguments, if any.
 */
public interface KType : KAnnotatedElement {

    fun getClassifier(): KClassifier?

    fun getArguments(): List<KTypeProjection>

    fun isMarkedNullable(): Boolean
}
