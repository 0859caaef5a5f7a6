// Stand-in for the camera animation extensions (com.mapbox.maps.plugin.animation) of the Mapbox
// Maps SDK v10. Nothing is drawn, so an animation has nothing to show on its way: the camera ends
// at once where the animation would end.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

fun MapboxMap.flyTo(cameraOptions: CameraOptions) {
    setCamera(cameraOptions)
}

fun MapboxMap.easeTo(cameraOptions: CameraOptions) {
    setCamera(cameraOptions)
}
