/*
 * Finds classes by loading them through the given ClassLoader and wrapping each loaded class as a
 * RuntimeClassFile result. Names come either from a Java class model or from a class id made of a
 * package and a relative name. Built-ins streams are read through ResourceLoader, and only for
 * names under the built-ins package.
 */
package app.lookup

import app.builtin.BuiltInNames
import app.finder.ClassFinder
import app.javamodel.JavaClassModel
import app.names.QualifiedClassName
import app.names.QualifiedName
import app.resources.BuiltInsProtocol
import app.resources.ResourceLoader
import java.io.InputStream

class ReflectClassFinder(val classLoader: ClassLoader) : ClassFinder {
    val resourceReader = ResourceLoader()
    override fun findClass(javaClass: JavaClassModel): ClassFinder.Result? {
        val fqName = javaClass.qualifiedName()?.asString() ?: return null
        return findClassByName(fqName)
    }

    override fun openBuiltinsStream(fqName: QualifiedName): InputStream? {
        // Any name outside the built-ins package returns null without touching resources.
        if (!fqName.startsWith(BuiltInNames.BUILT_INS_PACKAGE))
            return null
        val path = BuiltInsProtocol.INSTANCE.getFilePath(fqName)
        return resourceReader.loadResource(path)
    }

    override fun findClassByClassId(classId: QualifiedClassName): ClassFinder.Result? {
        val classNameId = classId.relativeName().asString()
        // Nested classes are separated by '$' in JVM class names.
        val simpleName = classNameId.replace('.', '$')
        val name = when {
            !classId.packageName().isRoot() -> classId.packageName().toString() + '.' + simpleName
            else -> simpleName
        }
        return findClassByName(name)
    }

    fun findClassByName(name: String): ClassFinder.Result? {
        val builtClazz = ClassLoading.tryLoadClass(classLoader, name)
        // A null from either tryLoadClass or create gives a null result, meaning not found.
        return builtClazz?.let(RuntimeClassFile::create)?.let { ClassFinder.Result.Found(it) }
    }
}
