// Stand-in for com.mapbox.common.TileRegionError of the Mapbox Maps SDK v10: why a tile region
// operation failed.
package com.mapbox.common;

public final class TileRegionError {
    private final String message;

    public TileRegionError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "TileRegionError(" + message + ")";
    }
}
