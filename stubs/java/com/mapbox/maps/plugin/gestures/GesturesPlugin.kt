// Stand-in for the gestures plugin (com.mapbox.maps.plugin.gestures) of the Mapbox Maps SDK v10:
// MapView.gestures with its settings, and the map click listeners, called when the host clicks the
// map (performMapClick), the way a tap on the map would.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    /** Returns true when the click is consumed, so later listeners don't get it. */
    fun onMapClick(point: Point): Boolean
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin(GesturesPlugin::class.java) { GesturesPlugin() }

fun MapboxMap.addOnMapClickListener(onMapClickListener: OnMapClickListener) {
    mapView.gestures.addOnMapClickListener(onMapClickListener)
}

class GesturesPlugin {
    private val clickListeners = mutableListOf<OnMapClickListener>()

    var rotateEnabled: Boolean = true

    fun addOnMapClickListener(onMapClickListener: OnMapClickListener) {
        clickListeners.add(onMapClickListener)
    }

    /**
     * Host side: a click on the map at the point. The listeners are called in the order they were
     * added until one consumes the click; returns whether one did.
     */
    fun performMapClick(point: Point): Boolean {
        for (listener in clickListeners.toList()) {
            if (listener.onMapClick(point)) return true
        }
        return false
    }
}
