/*
 * A RecyclerView row that shows a route's access text and a Mapbox map of it. bind stores the
 * route, sets the text and loads a bundled style; once the style is ready, setupMapStyle rebuilds
 * the polyline and point annotation managers, chooses the indoor or outdoor layer, flies to the
 * route's poiUpdated and, for a route with a raw polyline, draws it and places the starting
 * station through showRouteStations. Tapping any point annotation emits poiUpdated on poiSubject.
 * The map, managers and marker lists are shared across calls, so bind must come before the style
 * callbacks that use them.
 */
package app.route.ui

import android.location.Location
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.map.MapHelper
import app.map.PolylineDrawTask
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import io.reactivex.subjects.PublishSubject

class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Filled side by side with annotations, so each index pairs a station with its marker.
     */
    private val places: MutableList<APIPlace> = ArrayList()
    private val annotations: MutableList<PointAnnotation> = ArrayList()

    private var route: APIRoute? = null
    private var mapView: MapView? = itemView.findViewById(R.id.map)
    private var pointAnnotationManager: PointAnnotationManager? = null
    private var polylineAnnotationManager: PolylineAnnotationManager? = null

    private val description: TextView = itemView.findViewById(R.id.description)

    var poiSubject: PublishSubject<APIPlace> = PublishSubject.create()
        private set

    private var mapboxMap: MapboxMap? = null
    /**
     * Created once, so the same listener instance is attached to every new point manager.
     */
    private val clickListener = OnPointAnnotationClickListener { point -> onPoiClicked(point) }

    fun onCreate() {}
    fun onStart() {}
    fun onStop() {}
    fun onPause() {}
    fun onResume() {}
    /**
     * Only onDestroy does work: it releases both annotation managers; the other lifecycle hooks
     * are empty.
     */
    fun onDestroy() { pointAnnotationManager?.onDestroy(); polylineAnnotationManager?.onDestroy() }
    fun onLowMemory() {}
    fun onSaveInstanceState() {}

    /**
     * With zoomToItinerary true, as setupMapStyle passes it, only stations whose id equals
     * starterPoiId get a marker; the camera then fits the markers or centres on a single one.
     */
    private fun showRouteStations(route: APIRoute, zoomToItinerary: Boolean) {
        val bounds = CameraBoundsOptions.Builder()
        // Removes the previous call's markers so a rebind does not stack them.
        pointAnnotationManager?.delete(annotations)

        annotations.clear()
        places.clear()
        var bInitialised = false
        var coordinateBounds: CoordinateBounds? = null
        var centerLat = 0f
        var centerLong = 0f
        for (item in route.stations) {
            if (!zoomToItinerary || item.id == route.starterPoiId) {
                val annotation = MapHelper.createStatusAnnotation(itemView.context, mapboxMap, pointAnnotationManager, item, false)
                if (annotation != null) {
                    // Coordinates are summed so the branch over 10 km can average them into a
                    // centre.
                    centerLat += item.latitude.toFloat()
                    centerLong += item.longitude.toFloat()
                    annotations.add(annotation)
                    places.add(item)
                    // The first marker seeds a zero-size box at its point; each later marker
                    // extends it.
                    if (!bInitialised) {
                        coordinateBounds = CoordinateBounds(annotation.point, annotation.point)
                        bInitialised = true
                    } else {
                        coordinateBounds = coordinateBounds?.extend(annotation.point)
                    }
                }
            }
        }
        // With no markers the bounds stay null, and neither camera branch below runs.
        val boundsOptions = bounds.bounds(coordinateBounds).build()
        if (annotations.size > 1) {
            // 70 dp converted to pixels, so a density of 2.0 gives 140.
            val padding = 70 * itemView.context.resources.displayMetrics.density.toDouble()
            val edgeInsets = EdgeInsets(padding, padding, padding, padding)
            val distanceResult = FloatArray(1)
            boundsOptions.bounds?.let {
                // Diagonal length in metres between the box's corners, written into
                // distanceResult[0].
                Location.distanceBetween(it.northeast.latitude(), it.northeast.longitude(), it.southwest.latitude(), it.southwest.longitude(), distanceResult)
            }

            // Past 10 km the camera goes to the average point at zoom 0 instead of fitting the
            // box; stations at latitudes 48.80 and 48.82 average to 48.81.
            if (distanceResult[0] > 10000) {
                val cameraPosition = CameraOptions.Builder()
                    .center(Point.fromLngLat((centerLong / annotations.size).toDouble(), (centerLat / annotations.size).toDouble()))
                    .zoom(0.0)
                    .build()
                mapboxMap?.let { it.flyTo(cameraPosition) }
            } else {
                mapboxMap?.let { it.flyTo(it.cameraForCoordinateBounds(boundsOptions.bounds!!, edgeInsets)) }
            }
        } else if (annotations.size == 1) {
            val cameraPosition = CameraOptions.Builder()
                .center(annotations[0].point)
                .build()
            mapboxMap?.let { it.flyTo(cameraPosition) }
        }
    }

    /**
     * The tapped point is ignored: every marker emits the route's poiUpdated, and returning true
     * consumes the click.
     */
    private fun onPoiClicked(point: PointAnnotation): Boolean {
        route?.poiUpdated?.let { poiSubject.onNext(it) }
        return true
    }

    /**
     * A null item clears route but leaves the text and map as they were.
     */
    fun bind(item: APIRoute?) {
        route = item
        route?.let {
            // A null or empty access keeps whatever text the view already holds.
            if (!TextUtils.isEmpty(it.access)) {
                description.text = it.access
            }
            mapboxMap = mapView?.getMapboxMap()
            // Style loading is asynchronous; the callback receives the route captured here, not
            // the field.
            mapboxMap?.loadStyleUri("asset://mapboxStyle/style.json") { style -> onStyleLoaded(it, style) }
        }
    }

    /**
     * The loaded style is fetched again with getStyle, and the callback's style argument is not
     * used.
     */
    private fun onStyleLoaded(item: APIRoute, style: Style) = mapboxMap?.getStyle { setupMapStyle(item, it) }

    private fun setupMapStyle(route: APIRoute, style: Style) {
        mapboxMap?.let { map ->
            mapView?.let {
                // Old managers are destroyed before new ones are made, and annotations is cleared
                // because its markers belonged to them.
                polylineAnnotationManager?.onDestroy()
                pointAnnotationManager?.onDestroy()
                annotations.clear()
                // The config's first argument is the layer the lines are placed below.
                polylineAnnotationManager = it.annotations.createPolylineAnnotationManager(AnnotationConfig("mapbox-location-accuracy-layer"))
                pointAnnotationManager = it.annotations.createPointAnnotationManager()
            }

            pointAnnotationManager?.iconAllowOverlap = true
            pointAnnotationManager?.addClickListener(clickListener)
            MapHelper.addIndoorLayers(map)
            MapHelper.showOutdoor(itemView.context, map, mapView)
            MapHelper.setLocationEnabled(map, false, mapView)
            var centerDelta = 0.0
            // Pick the map layer of the POI, or of the route when there is none
            val layer = route.poiUpdated?.mapLayer() ?: route.mapLayer()
            // centerDelta becomes the fly-to zoom: 18 for outdoor, 0.0 for the garden or first
            // floor.
            when (layer) {
                APIMapLayer.GARDENLEVEL -> MapHelper.showGardenLevel(itemView.context, map, mapView)
                APIMapLayer.FIRSTFLOOR -> MapHelper.showFirstFloor(itemView.context, map, mapView)
                else -> {
                    centerDelta = 18.0
                    MapHelper.showOutdoor(itemView.context, map, mapView)
                }
            }

            // Zoom to the POI location and create an annotation
            route.poiUpdated?.let {
                val cameraPosition = CameraOptions.Builder()
                    .center(Point.fromLngLat(it.longitude, it.latitude))
                    .zoom(centerDelta)
                    .build()
                mapboxMap?.flyTo(cameraPosition)
                // This marker is not stored in annotations, so showRouteStations does not delete
                // it.
                MapHelper.createStatusAnnotation(itemView.context, mapboxMap, pointAnnotationManager, it, false)
            }

            val rawPolyline = route.rawPolyline
            if (!rawPolyline.isNullOrEmpty()) {
                // Without a raw polyline neither the line nor any station marker is drawn.
                PolylineDrawTask(rawPolyline, mapboxMap, polylineAnnotationManager).execute()
                showRouteStations(route, true)
            }
        }
    }
}
