package app.concurrent;

import kotlin.jvm.functions.Function1;

public interface Matcher<P, R> extends Function1<P, R> {

    /**
     * Adds a boolean test on input alongside the inherited Function1 contract.
     */
    boolean matches(P input);
}
