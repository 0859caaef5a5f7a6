package app.concurrent;

import kotlin.jvm.functions.Function0;

/**
 * Subtype of Function0 that declares no members of its own.
 */
public interface ValueSupplier<T> extends Function0<T> {
}
