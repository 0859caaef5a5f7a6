/*
 * Declares a keyed cache whose computeIfAbsent takes a Kotlin zero-argument function as the value
 * factory.
 */
package app.concurrent;

import kotlin.jvm.functions.Function0;

public interface Cache2<K, V> {

    V computeIfAbsent(K key, Function0<? extends V> factory);
}
