// Stand-in for com.mapbox.maps.OfflineRegionManager of the Mapbox Maps SDK v10 (legacy offline
// regions). The offline database is not read: the manager answers with the regions kept for its
// data path, none unless added by the host.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.bindgen.Expected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfflineRegionManager {
    /** Receives the offline regions, or an error message. */
    public interface OfflineRegionCallback {
        void run(Expected<String, List<OfflineRegion>> regions);
    }

    private static final Map<String, List<OfflineRegion>> REGIONS = new HashMap<>();

    private final ResourceOptions resourceOptions;

    public OfflineRegionManager(ResourceOptions resourceOptions) {
        this.resourceOptions = resourceOptions;
    }

    /** The list is handed to the callback on the main thread, after the call returns. */
    public void getOfflineRegions(OfflineRegionCallback callback) {
        final List<OfflineRegion> regions;
        synchronized (REGIONS) {
            List<OfflineRegion> kept = REGIONS.get(resourceOptions.getDataPath());
            regions = kept == null ? new ArrayList<>() : new ArrayList<>(kept);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.run(Expected.createValue(regions)));
    }

    /** Host side: a region the database at the given data path holds from now on. */
    public static void addOfflineRegion(String dataPath, OfflineRegion region) {
        synchronized (REGIONS) {
            List<OfflineRegion> kept = REGIONS.get(dataPath);
            if (kept == null) {
                kept = new ArrayList<>();
                REGIONS.put(dataPath, kept);
            }
            kept.add(region);
        }
    }
}
