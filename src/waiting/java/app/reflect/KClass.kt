package app.reflect

/**
 * Represents a class and provides introspection capabilities.
 */
interface KClass<T : Any> : KDeclarationContainer, KAnnotatedElement, KClassifier {

    fun getObjectInstance(): T?

    fun getQualifiedName(): String?

    fun isAbstract(): Boolean

    fun isOpen(): Boolean

    fun isSealed(): Boolean
}
