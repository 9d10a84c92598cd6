package app.hierarchy

import app.graph.GraphSearch
import kotlin.reflect.jvm.internal.impl.descriptors.b_2

// Yields the overridden descriptors, optionally taken from the original descriptor.
class NeighborsProvider<N>(val useOriginal: Boolean) : GraphSearch.NeighborLookup<b_2?> {
    override fun getNeighbors(current: b_2?): Iterable<b_2> {
        val clazz = when {
            // With useOriginal, neighbours are read from a() of current instead. A null at either
            // step gives an empty list.
            useOriginal -> current?.a()
            else -> current
        }
        return clazz?.g() ?: emptyList()
    }
}
