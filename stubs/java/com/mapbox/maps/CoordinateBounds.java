// Stand-in for com.mapbox.maps.CoordinateBounds of the Mapbox Maps SDK v10: a latitude/longitude
// box given by its south-west and north-east corners.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public final class CoordinateBounds {
    private final Point southwest;
    private final Point northeast;

    public CoordinateBounds(Point southwest, Point northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public Point getSouthwest() {
        return southwest;
    }

    public Point getNortheast() {
        return northeast;
    }

    /** A new box that also holds the point. */
    public CoordinateBounds extend(Point point) {
        double west = Math.min(southwest.longitude(), point.longitude());
        double south = Math.min(southwest.latitude(), point.latitude());
        double east = Math.max(northeast.longitude(), point.longitude());
        double north = Math.max(northeast.latitude(), point.latitude());
        return new CoordinateBounds(Point.fromLngLat(west, south), Point.fromLngLat(east, north));
    }
}
