// Stand-in for the style source extension (com.mapbox.maps.extension.style.sources) of the Mapbox
// Maps SDK v10: Source, TileSet and Style.addSource, which puts the source with its properties in
// the style.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

abstract class Source(val sourceId: String) {
    abstract fun getType(): String

    /** The source's properties as in a style document. */
    abstract fun getProperties(): Map<String, Any?>
}

fun Style.addSource(source: Source) {
    val properties = LinkedHashMap<String, Any?>()
    properties["type"] = source.getType()
    properties.putAll(source.getProperties())
    addStyleSource(source.sourceId, properties)
}

class TileSet private constructor(val tilejson: String, val tiles: List<String>) {
    class Builder(private val tilejson: String, private val tiles: List<String>) {
        fun build() = TileSet(tilejson, tiles)
    }
}
