// Stand-in for com.mapbox.maps.plugin.PuckBearingSource of the Mapbox Maps SDK v10: what turns the
// location puck, the device heading or the course of travel.
package com.mapbox.maps.plugin

enum class PuckBearingSource {
    HEADING
}
