// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** Realm's default compaction rule; the stand-in never compacts. */
public class DefaultCompactOnLaunchCallback implements CompactOnLaunchCallback {
}
