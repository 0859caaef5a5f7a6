// Stand-in for com.mapbox.common.TileStore of the Mapbox Maps SDK v10 (offline tile storage). No
// tiles are downloaded or read here: a store answers with the tile regions it holds: none, as
// nothing here loads any. The options set on it are not kept.
package com.mapbox.common;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TileStore {
    /** Receives the tile regions of a store. */
    public interface TileRegionsCallback {
        void run(Expected<TileRegionError, List<TileRegion>> regions);
    }

    private static final Map<String, TileStore> STORES = new HashMap<>();

    private final List<TileRegion> regions = new ArrayList<>();

    private TileStore() {
    }

    /** One store per path: creating a store for a path already in use returns that store. */
    public static synchronized TileStore create(String path) {
        TileStore store = STORES.get(path);
        if (store == null) {
            store = new TileStore();
            STORES.put(path, store);
        }
        return store;
    }

    public void setOption(String key, Value value) {
    }

    /** The list is handed to the callback on the main thread, after the call returns. */
    public void getAllTileRegions(TileRegionsCallback callback) {
        final List<TileRegion> copy = new ArrayList<>(regions);
        new Handler(Looper.getMainLooper()).post(() -> callback.run(Expected.createValue(copy)));
    }
}
