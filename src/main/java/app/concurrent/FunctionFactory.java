/*
 * Declares one factory for the cache, supplier, memoizing and matching types of this package. Each
 * product is built from Kotlin Function0 or Function1 callbacks: producers, fallbacks and reset
 * hooks. What each product does with those callbacks is left to the implementing class.
 */
package app.concurrent;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Every method takes its own type parameters, so one factory object can produce caches, suppliers
 * and matchers for any key, value or result types.
 */
public interface FunctionFactory {
    <K, V> LruCache<K, V> createLruCache();

    <K, V> Cache2<K, V> createCache();

    <T> ConditionalSupplier<T> createConditional(
            Function0<? extends T> producer,
            Function1<? super Boolean, ? extends T> fallback,
            Function1<? super T, Unit> reset);

    <T> ValueSupplier<T> createSupplier(Function0<? extends T> producer);

    <K, V> MemoizedFunction<K, V> createMemoizedFunction(Function1<? super K, ? extends V> producer);

    <T> ConditionalSupplier<T> createConstant(Function0<? extends T> fallback, T value);

    <T> ConditionalSupplier<T> createLazy(Function0<? extends T> fallback);

    <T> T evaluate(Function0<? extends T> producer);

    <K, V> Matcher<K, V> createMatcher(Function1<? super K, ? extends V> producer);
}
