package app.concurrent;

import n5.l_2;

/**
 * Subtype of l_2 with the same type parameters; declares no members.
 */
public interface MemoizedFunction<P, R> extends l_2<P, R> {
}
