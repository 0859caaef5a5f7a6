// Stand-in for com.mapbox.common.TileStore of the Mapbox Maps SDK v10 (offline tile storage). No
// tiles are downloaded or read here: a store keeps its path, the options set on it and answers
// with the tile regions it holds: none, as nothing here loads any.
package com.mapbox.common;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TileStore {
    /** Receives the tile regions of a store. */
    public interface TileRegionsCallback {
        void run(Expected<TileRegionError, List<TileRegion>> regions);
    }

    private static final Map<String, TileStore> STORES = new HashMap<>();

    private final String path;
    private final Map<String, Value> options = new LinkedHashMap<>();
    private final List<TileRegion> regions = new ArrayList<>();

    private TileStore(String path) {
        this.path = path;
    }

    /** One store per path: creating a store for a path already in use returns that store. */
    public static synchronized TileStore create(String path) {
        TileStore store = STORES.get(path);
        if (store == null) {
            store = new TileStore(path);
            STORES.put(path, store);
        }
        return store;
    }

    public String getPath() {
        return path;
    }

    public void setOption(String key, Value value) {
        options.put(key, value);
    }

    public Value getOption(String key) {
        return options.get(key);
    }

    /** The list is handed to the callback on the main thread, after the call returns. */
    public void getAllTileRegions(TileRegionsCallback callback) {
        final List<TileRegion> copy = new ArrayList<>(regions);
        new Handler(Looper.getMainLooper()).post(() -> callback.run(Expected.createValue(copy)));
    }
}
