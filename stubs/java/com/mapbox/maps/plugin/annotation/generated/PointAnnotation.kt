// Stand-in for the point annotations (com.mapbox.maps.plugin.annotation.generated) of the Mapbox
// Maps SDK v10: PointAnnotation, its options, its click listener and its manager. The manager keeps
// the annotations and calls its click listeners when the host clicks one (performClick), the way a
// tap on a drawn icon would.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PointAnnotation(val id: Long, val point: Point, var iconImage: String?) {
    override fun toString() = "PointAnnotation(id=$id, point=${point.toJson()}, iconImage=$iconImage)"
}

class PointAnnotationOptions {
    var point: Point? = null
        private set
    var iconImage: String? = null
        private set

    fun withPoint(point: Point): PointAnnotationOptions = apply { this.point = point }

    fun withIconImage(iconImage: String): PointAnnotationOptions = apply { this.iconImage = iconImage }

    fun withIconOffset(iconOffset: List<Double>): PointAnnotationOptions = this
}

fun interface OnPointAnnotationClickListener {
    /** Returns true when the click is consumed, so later listeners don't get it. */
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

fun AnnotationPlugin.createPointAnnotationManager(): PointAnnotationManager =
    register(PointAnnotationManager(mapView))

class PointAnnotationManager(mapView: MapView) :
    AnnotationManager<PointAnnotation>(mapView, null, "pointAnnotation", "symbol") {
    private val clickListeners = mutableListOf<OnPointAnnotationClickListener>()

    var iconAllowOverlap: Boolean?
        get() = getLayerProperty("icon-allow-overlap") as Boolean?
        set(value) = setLayerProperty("icon-allow-overlap", value)

    fun create(option: PointAnnotationOptions): PointAnnotation {
        val point = requireNotNull(option.point) { "A point annotation needs a point" }
        return add(PointAnnotation(nextAnnotationId(), point, option.iconImage))
    }

    fun addClickListener(listener: OnPointAnnotationClickListener): Boolean = clickListeners.add(listener)

    /**
     * Host side: a click on the annotation. The listeners are called in the order they were added
     * until one consumes the click; returns whether one did. An annotation not on the map can't be
     * clicked.
     */
    fun performClick(annotation: PointAnnotation): Boolean {
        if (!contains(annotation)) return false
        for (listener in clickListeners.toList()) {
            if (listener.onAnnotationClick(annotation)) return true
        }
        return false
    }

    override fun onDestroy() {
        clickListeners.clear()
        super.onDestroy()
    }
}
