// Stand-in for the compass plugin (com.mapbox.maps.plugin.compass) of the Mapbox Maps SDK v10:
// MapView.compass with the settings the app sets; nothing is drawn.
package com.mapbox.maps.plugin.compass

import android.view.Gravity
import com.mapbox.maps.MapView

val MapView.compass: CompassPlugin
    get() = getPlugin(CompassPlugin::class.java) { CompassPlugin() }

class CompassPlugin {
    /** Gravity of the compass in the map view. */
    var position: Int = Gravity.TOP or Gravity.END
}
