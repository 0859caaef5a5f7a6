// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** String comparison mode of a query condition. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
