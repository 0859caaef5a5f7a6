/*
 * Describes an annotation under the DEPRECATED name. Its argument map is computed once and lazily
 * through the storage manager.
 */
package annotations

import builtins.StandardNames
import constants.ConstantValue
import javamodel.JavaAnnotation
import names.Name
import resolve.LazyResolveContext
import storage.getValue

class LazyAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: LazyResolveContext
) : BaseAnnotationDescriptor(c, annotation, StandardNames.FqNames.DEPRECATED) {
    override val allValueArguments: Map<Name, ConstantValue<*>> by
        c.storageManager.createLazyValue {
            // A null constant from the mapper yields an empty map rather than a null entry.
            val str = AnnotationArgumentMapper.createConstantValue(argument) ?: return@createLazyValue emptyMap()
            mapOf(RosRoutes.valueName() to str)
        }
}
