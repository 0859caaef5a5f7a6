// Stand-in for com.mapbox.maps.OfflineRegionManager of the Mapbox Maps SDK v10 (legacy offline
// regions). The offline database is not read: the manager answers with no regions.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.bindgen.Expected;

import java.util.ArrayList;
import java.util.List;

public final class OfflineRegionManager {
    /** Receives the offline regions, or an error message. */
    public interface OfflineRegionCallback {
        void run(Expected<String, List<OfflineRegion>> regions);
    }

    public OfflineRegionManager(ResourceOptions resourceOptions) {
    }

    /** The list is handed to the callback on the main thread, after the call returns. */
    public void getOfflineRegions(OfflineRegionCallback callback) {
        final List<OfflineRegion> regions = new ArrayList<>();
        new Handler(Looper.getMainLooper()).post(() -> callback.run(Expected.createValue(regions)));
    }
}
