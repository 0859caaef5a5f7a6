// Stand-in for the annotation plugin (com.mapbox.maps.plugin.annotation) of the Mapbox Maps SDK
// v10: MapView.annotations, the AnnotationConfig and the part shared by the annotation managers.
// A manager adds its own source and layer to the style ("mapbox-android-<kind>-layer-<n>") and
// keeps its annotations and layer properties; nothing is drawn.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView
import com.mapbox.maps.Style

/** Where a manager puts its layer: just below the layer belowLayerId when the style has it. */
class AnnotationConfig(val belowLayerId: String?)

val MapView.annotations: AnnotationPlugin
    get() = getPlugin(AnnotationPlugin::class.java) { AnnotationPlugin(it) }

class AnnotationPlugin(val mapView: MapView) {
    private val managers = mutableListOf<AnnotationManager<*>>()

    /** The managers made through this plugin and not destroyed, oldest first. */
    val annotationManagers: List<AnnotationManager<*>>
        get() = managers.toList()

    fun <M : AnnotationManager<*>> register(manager: M): M {
        managers.add(manager)
        return manager
    }

    fun unregister(manager: AnnotationManager<*>) {
        managers.remove(manager)
    }
}

abstract class AnnotationManager<T : Any>(
    val mapView: MapView,
    annotationConfig: AnnotationConfig?,
    kind: String,
    private val layerType: String
) {
    val layerId: String
    val sourceId: String
    private val layerProperties = LinkedHashMap<String, Any?>()
    private val items = mutableListOf<T>()
    private var style: Style? = null
    private var destroyed = false

    /** The annotations on the map, oldest first. */
    val annotations: List<T>
        get() = items.toList()

    init {
        val number = synchronized(COUNTERS) {
            val next = (COUNTERS[kind] ?: 0L) + 1
            COUNTERS[kind] = next
            next
        }
        layerId = "mapbox-android-$kind-layer-$number"
        sourceId = "mapbox-android-$kind-source-$number"
        val belowLayerId = annotationConfig?.belowLayerId
        mapView.getMapboxMap().getStyle { loaded ->
            if (!destroyed && style == null) {
                style = loaded
                loaded.addStyleSource(sourceId, mapOf<String, Any>("type" to "geojson"))
                val properties = LinkedHashMap<String, Any?>()
                properties["id"] = layerId
                properties["type"] = layerType
                properties["source"] = sourceId
                properties.putAll(layerProperties)
                val below = belowLayerId?.takeIf { loaded.styleLayerExists(it) }
                loaded.addStyleLayer(properties, below)
            }
        }
    }

    protected fun setLayerProperty(name: String, value: Any?) {
        layerProperties[name] = value
        style?.let { if (it.styleLayerExists(layerId)) it.setStyleLayerProperty(layerId, name, value) }
    }

    protected fun getLayerProperty(name: String): Any? = layerProperties[name]

    protected fun add(annotation: T): T {
        items.add(annotation)
        return annotation
    }

    protected fun contains(annotation: T): Boolean = items.contains(annotation)

    fun update(annotation: T) {
        require(items.contains(annotation)) { "Annotation $annotation is not on the map" }
    }

    fun delete(annotation: T) {
        items.remove(annotation)
    }

    fun delete(annotations: List<T>) {
        items.removeAll(annotations)
    }

    /** Removes the annotations and the manager's layer and source from the style. */
    open fun onDestroy() {
        destroyed = true
        items.clear()
        style?.let {
            it.removeStyleLayer(layerId)
            it.removeStyleSource(sourceId)
        }
        mapView.annotations.unregister(this)
    }

    companion object {
        private val COUNTERS = HashMap<String, Long>()
        private var nextAnnotationId = 0L

        @Synchronized
        fun nextAnnotationId(): Long = nextAnnotationId++
    }
}
