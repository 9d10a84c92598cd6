package app.reflect

/**
 * Represents a type parameter of a generic function or a class.
 */
public interface KTypeParameter : KClassifier {

    fun getName(): String

    fun getUpperBounds(): List<KType>

    fun getVariance(): KVariance
}
