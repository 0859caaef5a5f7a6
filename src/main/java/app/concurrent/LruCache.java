package app.concurrent;

/**
 * A {@link Cache2} that keeps only the entries used most recently.
 */
public interface LruCache<K, V> extends Cache2<K, V> {
}
