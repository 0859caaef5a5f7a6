// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm.internal;

/** Implemented by Realm-generated proxies only; the stand-in has none, so no model is one. */
public interface RealmObjectProxy {
    void injectObjectContext();
}
