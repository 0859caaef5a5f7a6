package app.concurrent;

import n5.a_2;

/**
 * Subtype of a_2 that declares no members of its own.
 */
public interface ValueSupplier<T> extends a_2<T> {
}
