package app.concurrent;

import kotlin.jvm.functions.Function0;

public interface ConditionalSupplier<T> extends Function0<T> {

    /**
     * Readiness flag that callers can check alongside the inherited Function0 contract.
     */
    boolean isReady();
}
