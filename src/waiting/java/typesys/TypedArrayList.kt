/*
 * An ArrayList of TypeArgument that also serves as a TypeList, with each override forwarding to
 * the ArrayList implementation.
 */
package typesys

class TypedArrayList(size: Int) : ArrayList<TypeArgument>(size), TypeList {
    override fun contains(element: TypeArgument) = super.contains(element)

    override fun indexOf(element: TypeArgument) = super.indexOf(element)

    override fun lastIndexOf(element: TypeArgument) = super.lastIndexOf(element)

    override fun remove(element: TypeArgument) = super.remove(element)
}
