package app.concurrent;

import n5.a_2;

/**
 * Keyed lookup; every call supplies its own factory for the value.
 */
public interface Cache2<K, V> {

    V computeIfAbsent(K key, a_2<? extends V> factory);
}
