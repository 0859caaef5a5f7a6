// Stand-in for com.mapbox.maps.extension.style.layers.properties.generated.LineCap of the Mapbox
// Maps SDK v10: how line ends are drawn, with its style-document value.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class LineCap(val value: String) {
    SQUARE("square")
}
