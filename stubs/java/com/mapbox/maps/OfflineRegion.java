// Stand-in for com.mapbox.maps.OfflineRegion of the Mapbox Maps SDK v10: a region of the legacy
// offline database, described by its geometry definition.
package com.mapbox.maps;

public final class OfflineRegion {
    private final OfflineRegionGeometryDefinition geometryDefinition;

    public OfflineRegion(OfflineRegionGeometryDefinition geometryDefinition) {
        this.geometryDefinition = geometryDefinition;
    }

    public OfflineRegionGeometryDefinition getGeometryDefinition() {
        return geometryDefinition;
    }
}
