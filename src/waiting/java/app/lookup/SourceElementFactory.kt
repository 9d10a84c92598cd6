/*
 * Wraps Java elements as source elements that have no containing file. Because the argument is
 * cast, only ReflectElement instances are accepted.
 */
package app.lookup

import app.javamodel.JavaElementModel
import app.model.SourceFileRef
import app.reflection.ReflectElement
import app.sources.JavaSourceElement
import app.sources.JavaSourceFactory

object SourceElementFactory : JavaSourceFactory {
    override fun createSourceElement(javaElement: JavaElementModel): JavaSourceElement {
        // Any other JavaElementModel throws ClassCastException.
        return JavaElementSource(element = javaElement as ReflectElement)
    }

    class JavaElementSource(val element: ReflectElement) : JavaSourceElement {
        override fun getContainingFile(): SourceFileRef = SourceFileRef.NONE

        override fun getJavaElement(): JavaElementModel {
            return element
        }

        /**
         * Prefixes the element with the nested class's JVM name, which contains '$'.
         */
        override fun toString(): String = JavaElementSource::class.java.name + ": " + element
    }
}
