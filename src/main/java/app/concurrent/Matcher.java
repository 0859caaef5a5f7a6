package app.concurrent;

import n5.l_2;

public interface Matcher<P, R> extends l_2<P, R> {

    /**
     * Adds a boolean test on input alongside the inherited l_2 contract.
     */
    boolean matches(P input);
}
