// Stand-in for com.mapbox.bindgen.Expected of the Mapbox Maps SDK v10 (native bridge result type):
// either a value or an error, with the accessors and callbacks the app calls.
package com.mapbox.bindgen;

public final class Expected<E, V> {
    /** Receives the value or the error of an Expected. */
    public interface Action<T> {
        void run(T t);
    }

    private final E error;
    private final V value;
    private final boolean hasValue;

    private Expected(E error, V value, boolean hasValue) {
        this.error = error;
        this.value = value;
        this.hasValue = hasValue;
    }

    public static <E, V> Expected<E, V> createValue(V value) {
        return new Expected<>(null, value, true);
    }

    public boolean isValue() {
        return hasValue;
    }

    public V getValue() {
        return value;
    }

    public E getError() {
        return error;
    }

    public Expected<E, V> onValue(Action<V> action) {
        if (hasValue) action.run(value);
        return this;
    }

    public Expected<E, V> onError(Action<E> action) {
        if (!hasValue) action.run(error);
        return this;
    }
}
