// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** Called on the main looper when results are loaded or the data behind them changed. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
