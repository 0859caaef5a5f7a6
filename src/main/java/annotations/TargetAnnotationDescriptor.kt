/*
 * Describes an annotation under the TARGET name. It lazily turns its argument into an array
 * constant keyed by RosRoutes.allowedTargetsName().
 */
package annotations

import builtins.StandardNames
import constants.ConstantValue
import javamodel.JavaAnnotation
import javamodel.JavaArrayAnnotationArgument
import javamodel.JavaEnumValueAnnotationArgument
import names.Name
import resolve.LazyResolveContext
import storage.getValue

class TargetAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: LazyResolveContext
) : BaseAnnotationDescriptor(c, annotation, StandardNames.FqNames.TARGET) {
    override val allValueArguments: Map<Name, ConstantValue<*>> by
        c.storageManager.createLazyValue {
            val javaAnnotationArgument = argument
            val constantValue =
                if (javaAnnotationArgument is JavaArrayAnnotationArgument) {
                    AnnotationArgumentMapper.createArrayValue(javaAnnotationArgument.elements)
                } else if (javaAnnotationArgument is JavaEnumValueAnnotationArgument) {
                    // A single enum value is wrapped in a one-element list, so both argument forms
                    // produce the same array constant.
                    AnnotationArgumentMapper.createArrayValue(listOf(javaAnnotationArgument))
                } else {
                    null
                }
            // Any other argument kind, or a null array result, leaves the map empty instead of
            // holding a null value.
            if (constantValue == null) {
                emptyMap()
            } else {
                mapOf(RosRoutes.allowedTargetsName() to constantValue)
            }
        }
}
