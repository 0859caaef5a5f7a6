// Stand-in for com.mapbox.maps.OfflineRegionGeometryDefinition of the Mapbox Maps SDK v10: the
// area (a GeoJSON geometry) and zoom range of an offline region.
package com.mapbox.maps;

import com.mapbox.geojson.Geometry;

public final class OfflineRegionGeometryDefinition {
    private final Geometry geometry;
    private final double minZoom;
    private final double maxZoom;

    public OfflineRegionGeometryDefinition(Geometry geometry, double minZoom, double maxZoom) {
        this.geometry = geometry;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public double getMaxZoom() {
        return maxZoom;
    }
}
