/*
 * Wraps a class descriptor as a type holder whose type is the class's default type. Equality and
 * hashing go only by that descriptor, so two references to the same class compare equal.
 */
package descriptors

import declarations.ClassDescriptor
import types.KotlinType

open class ClassTypeReference(
    private val classDescriptor: ClassDescriptor,
    sourceDescriptor: ClassTypeReference?
) : ClassTypeMarker, TypeHolder {
    private val originalDescriptor: ClassTypeReference

    init {
        // Without a source reference, the object records itself as its own original.
        this.originalDescriptor = sourceDescriptor ?: this
    }

    private val descriptor: ClassDescriptor = classDescriptor

    override val type: KotlinType
        get() = classDescriptor.defaultType

    override fun equals(other: Any?): Boolean {
        return other is ClassTypeReference && classDescriptor == other.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    final override fun getClassDescriptor(): ClassDescriptor {
        return classDescriptor
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
