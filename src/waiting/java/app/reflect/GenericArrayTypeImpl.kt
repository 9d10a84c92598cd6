/*
 * Represents a generic array type for an element type; its name is TypeNames' text for the element
 * plus "[]", and it equals any GenericArrayType with an equal component.
 */
package app.reflect

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type

class GenericArrayTypeImpl(private val elementType: Type) : GenericArrayType, Type {

    override fun getGenericComponentType(): Type = elementType

    override fun getTypeName(): String = TypeNames.typeToString(elementType) + "[]"

    override fun equals(other: Any?): Boolean =
            other is GenericArrayType && elementType == other.genericComponentType

    override fun hashCode(): Int = elementType.hashCode()

    override fun toString(): String = typeName
}
