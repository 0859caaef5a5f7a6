// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** Decides whether a Realm file is compacted when first opened; the stand-in never compacts. */
public interface CompactOnLaunchCallback {
}
