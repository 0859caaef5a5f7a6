// Stand-in for com.mapbox.maps.CameraBoundsOptions of the Mapbox Maps SDK v10: limits for the
// camera, here only the coordinate bounds the app sets.
package com.mapbox.maps;

public final class CameraBoundsOptions {
    private final CoordinateBounds bounds;

    private CameraBoundsOptions(CoordinateBounds bounds) {
        this.bounds = bounds;
    }

    public CoordinateBounds getBounds() {
        return bounds;
    }

    public static final class Builder {
        private CoordinateBounds bounds;

        public Builder bounds(CoordinateBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public CameraBoundsOptions build() {
            return new CameraBoundsOptions(bounds);
        }
    }
}
