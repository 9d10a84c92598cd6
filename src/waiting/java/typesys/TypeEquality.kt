/*
 * Declares a single check for whether two type references are equal.
 */
package typesys

interface TypeEquality {
    fun isEqualType(first: TypeRef, second: TypeRef): Boolean
}
