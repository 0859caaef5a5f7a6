// Stand-in for com.mapbox.maps.extension.style.layers.generated.RasterLayer of the Mapbox Maps SDK
// v10: a layer showing the tiles of a raster source.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer

class RasterLayer(override val layerId: String, val sourceId: String) : Layer() {
    init {
        setProperty("source", sourceId)
    }

    override fun getType() = "raster"
}
