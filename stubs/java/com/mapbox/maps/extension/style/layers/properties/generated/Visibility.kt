// Stand-in for com.mapbox.maps.extension.style.layers.properties.generated.Visibility of the Mapbox
// Maps SDK v10: whether a layer is shown, with its style-document value.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class Visibility(val value: String) {
    VISIBLE("visible"),
    NONE("none")
}
