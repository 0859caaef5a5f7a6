// Stand-in for com.mapbox.maps.extension.style.sources.generated.RasterSource of the Mapbox Maps
// SDK v10: a source of raster tiles given by a tile set and a tile size.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.TileSet

class RasterSource private constructor(builder: Builder) : Source(builder.sourceId) {
    private val tileSet = builder.tileSet
    private val tileSize = builder.tileSize

    override fun getType() = "raster"

    override fun getProperties(): Map<String, Any?> {
        val properties = LinkedHashMap<String, Any?>()
        tileSet?.let {
            properties["tilejson"] = it.tilejson
            properties["tiles"] = it.tiles
        }
        tileSize?.let { properties["tileSize"] = it }
        return properties
    }

    class Builder(val sourceId: String) {
        var tileSet: TileSet? = null
            private set
        var tileSize: Long? = null
            private set

        fun tileSet(tileSet: TileSet): Builder = apply { this.tileSet = tileSet }

        fun tileSize(tileSize: Long): Builder = apply { this.tileSize = tileSize }

        fun build() = RasterSource(this)
    }
}
