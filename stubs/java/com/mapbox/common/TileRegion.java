// Stand-in for com.mapbox.common.TileRegion of the Mapbox Maps SDK v10: a region of tiles kept in a
// TileStore.
package com.mapbox.common;

public final class TileRegion {
    private final String id;

    public TileRegion(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TileRegion(id=" + id + ")";
    }
}
