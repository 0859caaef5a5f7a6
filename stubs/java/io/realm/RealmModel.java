// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** Marker for classes stored by Realm (RealmObject implements it). */
public interface RealmModel {
}
