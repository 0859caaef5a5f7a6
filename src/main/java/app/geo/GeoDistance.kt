package app.geo

import com.mapbox.geojson.Point
import com.mapbox.turf.TurfMeasurement

/**
 * Great-circle distances on the map.
 */
object GeoDistance {

    /** Distance between two points, in kilometres. */
    fun distanceBetween(from: Point, to: Point): Double = TurfMeasurement.distance(from, to)
}
