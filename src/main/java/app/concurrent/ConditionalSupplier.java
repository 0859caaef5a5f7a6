package app.concurrent;

import n5.a_2;

public interface ConditionalSupplier<T> extends a_2<T> {

    /**
     * Readiness flag that callers can check alongside the inherited a_2 contract.
     */
    boolean isReady();
}
