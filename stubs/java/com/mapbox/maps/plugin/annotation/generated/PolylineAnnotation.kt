// Stand-in for the polyline annotations (com.mapbox.maps.plugin.annotation.generated) of the Mapbox
// Maps SDK v10: PolylineAnnotation and its manager, which makes one line per LineString feature and
// keeps them; nothing is drawn, so a line keeps no points.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolylineAnnotation

fun AnnotationPlugin.createPolylineAnnotationManager(annotationConfig: AnnotationConfig?): PolylineAnnotationManager =
    register(PolylineAnnotationManager(mapView, annotationConfig))

class PolylineAnnotationManager(mapView: MapView, annotationConfig: AnnotationConfig?) :
    AnnotationManager<PolylineAnnotation>(mapView, annotationConfig, "polylineAnnotation", "line") {

    var lineCap: LineCap?
        get() = LineCap.values().firstOrNull { it.value == getLayerProperty("line-cap") }
        set(value) = setLayerProperty("line-cap", value?.value)

    /** One line per feature whose geometry is a LineString; other features are skipped. */
    fun create(featureCollection: FeatureCollection): List<PolylineAnnotation> =
        featureCollection.features().orEmpty().mapNotNull { feature ->
            (feature.geometry() as? LineString)?.let { add(PolylineAnnotation()) }
        }
}
