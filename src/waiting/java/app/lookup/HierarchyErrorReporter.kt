/*
 * Reports resolution failures by throwing: both methods call error(), which raises
 * IllegalStateException with a message naming the class or descriptor.
 */
package app.lookup

import app.declarations.BaseClassDeclaration
import app.deserialization.ResolutionErrorReporter
import app.model.ClassDeclaration
import kotlin.reflect.jvm.internal.impl.descriptors.b_2

object HierarchyErrorReporter : ResolutionErrorReporter {
    override fun reportIncompleteHierarchy(
        descriptor: ClassDeclaration,
        unresolvedSuperClasses: List<String>
    ) {
        // The cast assumes a BaseClassDeclaration; any other type throws ClassCastException.
        error(
            "Incomplete hierarchy for class ${(descriptor as BaseClassDeclaration).getName()}, unresolved classes $unresolvedSuperClasses"
        )
    }

    override fun reportVisibilityFailure(descriptor: b_2) {
        error("Cannot infer visibility for $descriptor")
    }
}
