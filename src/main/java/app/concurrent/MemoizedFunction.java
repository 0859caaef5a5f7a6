package app.concurrent;

import kotlin.jvm.functions.Function1;

/**
 * Subtype of Function1 with the same type parameters; declares no members.
 */
public interface MemoizedFunction<P, R> extends Function1<P, R> {
}
