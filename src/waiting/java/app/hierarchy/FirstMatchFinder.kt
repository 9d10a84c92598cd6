/*
 * A graph-search visitor that stores the first visited node matching the predicate in a shared
 * Ref. Later matches are ignored, and nodes count as unresolved only until a match is found.
 */
package app.hierarchy

import app.graph.GraphSearch
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.b_2

class FirstMatchFinder(
        val result: Ref.ObjectRef<b_2?>,
        val predicate: (b_2) -> Boolean
    ) : GraphSearch.NodeVisitor<b_2, b_2?>() {
    override fun getResult(): b_2? = result.element

    override fun visit(current: b_2) {
        if (result.element == null && predicate(current)) {
            result.element = current
        }
    }

    override fun isUnresolved(current: b_2): Boolean = result.element == null
}
