package app.concurrent;

import c5.x_2;

import n5.a_2;
import n5.l_2;

/**
 * One entry point for this package's caches, suppliers, memoized functions and matchers; each
 * method takes the producer that computes its values.
 */
public interface FunctionFactory {
    <K, V> LruCache<K, V> createLruCache();

    <K, V> Cache2<K, V> createCache();

    <T> ConditionalSupplier<T> createConditional(
            a_2<? extends T> producer,
            l_2<? super Boolean, ? extends T> fallback,
            l_2<? super T, x_2> reset);

    <T> ValueSupplier<T> createSupplier(a_2<? extends T> producer);

    <K, V> MemoizedFunction<K, V> createMemoizedFunction(l_2<? super K, ? extends V> producer);

    <T> ConditionalSupplier<T> createConstant(a_2<? extends T> fallback, T value);

    <T> ConditionalSupplier<T> createLazy(a_2<? extends T> fallback);

    <T> T evaluate(a_2<? extends T> producer);

    <K, V> Matcher<K, V> createMatcher(l_2<? super K, ? extends V> producer);
}
