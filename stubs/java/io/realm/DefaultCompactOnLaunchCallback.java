// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** Compacts files over 50 MB that are less than half used. */
public class DefaultCompactOnLaunchCallback implements CompactOnLaunchCallback {
    @Override
    public boolean shouldCompact(long totalBytes, long usedBytes) {
        final long thresholdSize = 50 * 1024 * 1024;
        return totalBytes > thresholdSize && (double) usedBytes / (double) totalBytes < 0.5;
    }
}
