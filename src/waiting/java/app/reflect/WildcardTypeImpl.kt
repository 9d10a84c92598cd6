/*
 * Represents a reflection wildcard with at most one upper bound and one lower bound, and derives
 * its bound arrays, name and hash from the two nullable fields.
 */
package app.reflect

import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Arrays

/**
 * Implements a [WildcardType] with a single upper bound and/or a lower bound.
 */
class WildcardTypeImpl(
    val upperBound: Type?,
    val lowerBound: Type?
) : WildcardType, Type {
    /**
     * Compares bound arrays, so a null upper bound equals an explicit Object bound, and any
     * WildcardType implementation can match.
     */
    override fun equals(other: Any?): Boolean {
        return other is WildcardType &&
                Arrays.equals(upperBounds, other.upperBounds) &&
                Arrays.equals(lowerBounds, other.lowerBounds)
    }

    override fun getUpperBounds(): Array<Type> {
        return arrayOf(upperBound ?: Any::class.java)
    }

    override fun getLowerBounds(): Array<Type> {
        return lowerBound?.let {
            arrayOf(it)
        } ?: arrayOf()
    }

    override fun getTypeName(): String {
        return when {
            // A lower bound takes precedence, and an Object upper bound prints as a bare question
            // mark.
            lowerBound != null -> "? super ${lowerBound.render()}"
            upperBound != null && upperBound != Any::class.java -> "? extends ${upperBound.render()}"
            else -> "?"
        }
    }

    override fun hashCode(): Int {
        return upperBounds.contentHashCode() xor lowerBounds.contentHashCode()
    }

    override fun toString(): String {
        return typeName
    }

    companion object {
        val UNBOUNDED = WildcardTypeImpl(null, null)
    }
}
