// Stand-in for the style layer extension (com.mapbox.maps.extension.style.layers) of the Mapbox
// Maps SDK v10: Layer with the property setters the app calls, Style.getLayer and
// Style.addLayerBelow. A layer taken from or added to a style writes its changes through to it.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

abstract class Layer {
    abstract val layerId: String

    abstract fun getType(): String

    private val properties = LinkedHashMap<String, Any?>()
    private var style: Style? = null

    protected fun setProperty(name: String, value: Any?) {
        properties[name] = value
        style?.setStyleLayerProperty(layerId, name, value)
    }

    /** Properties set while the layer was in no style. */
    fun getProperties(): Map<String, Any?> = LinkedHashMap(properties)

    fun attachTo(style: Style) {
        this.style = style
    }

    fun visibility(visibility: Visibility): Layer = apply { setProperty("visibility", visibility.value) }

    fun minZoom(minZoom: Double): Layer = apply { setProperty("minzoom", minZoom) }

    fun maxZoom(maxZoom: Double): Layer = apply { setProperty("maxzoom", maxZoom) }
}

/** A layer of a type the app builds none of itself, as found in a loaded style. */
private class StyleLayer(override val layerId: String, private val type: String) : Layer() {
    override fun getType() = type
}

/** The style's layer with this id, or null when it has none. */
fun Style.getLayer(layerId: String): Layer? {
    val properties = getStyleLayerProperties(layerId) ?: return null
    val type = properties["type"] as? String ?: ""
    val layer = if (type == "raster") {
        com.mapbox.maps.extension.style.layers.generated.RasterLayer(layerId, properties["source"] as? String ?: "")
    } else {
        StyleLayer(layerId, type)
    }
    layer.attachTo(this)
    return layer
}

/** Adds the layer just below the layer named below (on top when below is null). */
fun Style.addLayerBelow(layer: Layer, below: String?) {
    val properties = LinkedHashMap<String, Any?>()
    properties["id"] = layer.layerId
    properties["type"] = layer.getType()
    properties.putAll(layer.getProperties())
    addStyleLayer(properties, below)
    layer.attachTo(this)
}
