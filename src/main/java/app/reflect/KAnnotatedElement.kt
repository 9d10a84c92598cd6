package app.reflect

import java.lang.annotation.Annotation

/**
 * An object that has annotations.
 *
 * @see KClass
 * @see KCallable
 * @see KProperty.KPropertyGetter
 * @see KParameter
 */
public interface KAnnotatedElement {

    fun getAnnotations(): List<Annotation>
}
