// Stand-in for the location component plugin (com.mapbox.maps.plugin.locationcomponent) of the
// Mapbox Maps SDK v10: MapView.location2 keeps whether the location puck is on and its settings;
// nothing is drawn.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.PuckBearingSource

val MapView.location2: LocationComponentPlugin2
    get() = getPlugin(LocationComponentPlugin2::class.java) { LocationComponentPlugin2() }

class LocationComponentSettings2 {
    var showAccuracyRing: Boolean = false
    var puckBearingEnabled: Boolean = false
    var puckBearingSource: PuckBearingSource = PuckBearingSource.HEADING
}

class LocationComponentPlugin2 {
    var enabled: Boolean = false
    val settings2 = LocationComponentSettings2()

    fun updateSettings2(block: LocationComponentSettings2.() -> Unit) {
        settings2.block()
    }
}
