package app.reflect

/**
 * Represents a parameter of a function or a property.
 */
public interface KParameter : KAnnotatedElement {

    /**
     * The kind of a parameter.
     */
    enum class Kind {
        INSTANCE,
        EXTENSION_RECEIVER,
        VALUE;
    }

    fun getIndex(): Int

    fun getName(): String?

    fun getType(): KType

    fun getKind(): Kind

    val isOptional: Boolean

    val isVararg: Boolean
}
