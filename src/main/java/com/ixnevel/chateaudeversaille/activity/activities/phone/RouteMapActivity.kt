/*
 * Shows a route or a single place on a Mapbox map. initViews reads the route and place from the
 * intent and loads the bundled style, and onMapReady then creates the annotation managers, picks
 * the floor or outdoor layer, adds markers through addPOIs and draws the route line. Marker taps
 * go through onSymbolClick, which relies on mListSymbols and mListPlaces being matched by index
 * and shows the tapped place in the information panel. A LocationUpdater keeps the latest fix in
 * mLocation for the my-location button, and it is paused and resumed with the activity.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.Manifest
import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.View
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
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
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerActivity
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation
import app.imageloader.MapPlaceUtils
import app.imageloader.PermissionUtils
import app.map.MapHelper
import app.map.PolylineDrawTask
import app.location.LocationUpdater

open class RouteMapActivity : BaseMiniControllerActivity(), View.OnClickListener, LayoutMarkerInformation.OnLayoutMarkerClickListener {

    /**
     * Matched by index with mListPlaces: the annotation at position i is the marker for the place
     * at position i, and addPOIs adds to both lists together.
     */
    private val mListSymbols = ArrayList<PointAnnotation>()
    private val mListPlaces = ArrayList<APIPlace>()
    /**
     * The annotation currently drawn as selected; onSymbolClick redraws it unselected when another
     * marker is tapped.
     */
    private var mMarker: PointAnnotation? = null
    private var mapView: MapView? = null
    private var mMapBoxMap: MapboxMap? = null
    private var mLayoutPOIInformation: LayoutMarkerInformation? = null
    private var mMyLocation: View? = null
    private var mClose: View? = null
    /**
     * Latest fix from LocationUpdater; while it is null, the my-location button does nothing.
     */
    private var mLocation: Location? = null
    private var locationUpdater: LocationUpdater? = null
    private var pointAnnotationManager: PointAnnotationManager? = null
    private var lineManager: com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager? = null
    private var path: APIRoute? = null
    /**
     * Starts as the place from the intent but is replaced by the tapped place in onSymbolClick, so
     * getZoomLevel then follows the last tapped marker.
     */
    private var place: APIPlace? = null

    /**
     * Draws the previous marker unselected and the tapped one selected, then shows the tapped
     * place. A tap on the marker that is already selected skips the first branch, so it stays
     * selected.
     */
    private val onSymbolClick = OnPointAnnotationClickListener { symbol ->
        val size = mListSymbols.size

        // When no markers exist, the loop is skipped and the panel shows the current place
        // unchanged.
        if (size > 0) {
            (0 until size).forEach { i ->
                if (mListSymbols[i] == mMarker && mListSymbols[i] != symbol) {
                    MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, mListSymbols[i], mListPlaces[i], false)
                } else if (mListSymbols[i] == symbol) {
                    MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, mListSymbols[i], mListPlaces[i], true)
                    // If the tapped symbol is not in mListSymbols, place keeps its previous value
                    // and the panel shows that place again.
                    place = mListPlaces[i]
                }
            }
        }

        MapPlaceUtils.showMarkerInformation(mLayoutPOIInformation, place)
        mMarker = symbol
        // Returning true marks the click as consumed by this listener.
        true
    }

    override fun onLayoutMarkerClick(place: APIPlace) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_poi
    }

    @SuppressLint("MissingPermission")
    private fun addPOIs(isPOIItinerary: Boolean) {
        val map = mMapBoxMap ?: return
        
        // Ajouter les stations de l'itinéraire
        val stations = path?.stations
        if(stations != null) {
            // Removing the old annotations from the map before clearing the lists keeps the map
            // and the lists in step.
            pointAnnotationManager?.delete(mListSymbols)
            mListSymbols.clear()
            mListPlaces.clear()

            for (place in stations) {
                if (!isPOIItinerary || path?.starterPoiId == place.id) {
                    if (this.place?.id != place.id) {
                        val annotation = MapHelper.createStatusAnnotation(this, map, pointAnnotationManager, place, false)
                        // createStatusAnnotation can return null, and the place is recorded only
                        // when an annotation exists, which keeps the two lists aligned by index.
                        if(annotation != null) {
                            mListPlaces.add(place)
                            mListSymbols.add(annotation)
                        }
                    }
                }
            }
        }

        // Ajouter le POI central
        this.place?.let { poi ->
            if (!isPOIItinerary || path?.starterPoiId == poi.id) {
                val annotation = MapHelper.createStatusAnnotation(this, map, pointAnnotationManager, poi, true)
                if(annotation != null) {
                    mListPlaces.add(poi)
                    mListSymbols.add(annotation)
                    // Recording the central marker as mMarker lets the first tap on another marker
                    // redraw it with the false flag.
                    mMarker = annotation
                }
            }
        }
        
        // Ajuster la vue de la caméra pour afficher tous les marqueurs
        MapHelper.flyToPlaces(map, this, mListPlaces, getZoomLevel())
    }

    /**
     * Maps the current place's layer to a zoom value. For example, a null place gives when(null),
     * which falls to else and returns 18.0, as the outdoor layer also does.
     */
    private fun getZoomLevel(): Double {
        return when (place?.mapLayer()) {
            APIMapLayer.GARDENLEVEL -> 0.0
            APIMapLayer.FIRSTFLOOR -> 0.0
            else -> 18.0
        }
    }

    /**
     * Runs from the style-load callback. The managers are created inside getStyle, so addPOIs and
     * the line drawing use managers that already exist. The location toggling below runs at once
     * and does not wait for that callback.
     */
    private fun onMapReady() {
        val map = mMapBoxMap ?: return

        map.getStyle {
            // Obtenir l'AnnotationPlugin depuis la MapView
            val annotationPlugin = mapView?.annotations

            // Créer les managers une seule fois
            lineManager = annotationPlugin?.createPolylineAnnotationManager(AnnotationConfig("mapbox-location-accuracy-layer"))
            // Allowing icons to overlap keeps every marker visible when places sit close together.
            pointAnnotationManager = annotationPlugin?.createPointAnnotationManager()?.apply {
                iconAllowOverlap = true
                addClickListener(onSymbolClick)
            }

            // Afficher les layers indoor si nécessaire
            MapHelper.addIndoorLayers(map)
            // Outdoor is shown first and then the place's layer picks the final view, so for an
            // outdoor place or a missing one showOutdoor runs twice.
            MapHelper.showOutdoor(this, map, mapView)
            
            when (place?.mapLayer()) {
                APIMapLayer.GARDENLEVEL -> MapHelper.showGardenLevel(this, map, mapView)
                APIMapLayer.FIRSTFLOOR -> MapHelper.showFirstFloor(this, map, mapView)
                else -> MapHelper.showOutdoor(this, map, mapView)
            }

            // A route that has a raw polyline switches addPOIs to itinerary mode, which shows only
            // the starter station and the central place.
            addPOIs(path?.rawPolyline != null)

            val polyline = path?.rawPolyline
            // A null or empty polyline draws no line but keeps the markers.
            if(polyline != null && polyline.isNotEmpty()) {
                PolylineDrawTask(polyline, mMapBoxMap, lineManager).execute()
            }
        }
        // Activer/désactiver la localisation
        MapHelper.setLocationEnabled(map, false, mapView)
        // selon la localisation souhaitée.
        if (APIMapLayer.OUTDOOR == place?.mapLayer() && PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Location is shown only for an outdoor place with fine-location permission already
            // granted; in every other case the earlier call leaves it disabled.
            MapHelper.setLocationEnabled(map, true, mapView)
        }
    }

    override fun initViews() {
        super.initViews()

        // Récupérer le Point Of Interest
        path = intent.getParcelableExtra(APIRoute.TAG)
        // Either extra can be absent, and the code below treats a null path or place as no
        // stations or the outdoor layer.
        place = intent.getParcelableExtra(APIPlace.TAG)

        val mapView = findViewById<MapView>(R.id.map)
        mMapBoxMap = mapView.getMapboxMap()
        // The style comes from the app's assets, and onMapReady runs only after it has loaded.
        mMapBoxMap?.loadStyleUri("asset://mapboxStyle/style.json") {
            onMapReady()
        }

        mLayoutPOIInformation = findViewById(R.id.layout_marker_information)
        mMyLocation = findViewById(R.id.my_location)
        // Flies the camera to the last known fix at the current zoom level; before the first fix a
        // tap is ignored.
        mMyLocation!!.setOnClickListener {
            val location = mLocation
            if (location != null) {
                val map = mMapBoxMap ?: return@setOnClickListener
                
                val cameraOptions = CameraOptions.Builder()
                    .center(Point.fromLngLat(location.longitude, location.latitude))
                    .zoom(getZoomLevel())
                    .build()
                
                map.flyTo(cameraOptions)
            }
        }
        
        mClose = findViewById(R.id.close)
        // The close button is routed through onClick, which finishes the activity.
        mClose!!.setOnClickListener(this)

        locationUpdater = LocationUpdater(this)
        // Only the most recent fix is kept, and each update overwrites the previous one.
        locationUpdater?.listener = { location: Location ->
            this@RouteMapActivity.mLocation = location
        }

        // Updates start only if permission was granted earlier, because no permission request is
        // made here.
        if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationUpdater?.start()
        }
    }

    override fun initToolbar() {
        super.initToolbar()
        val actionBar = supportActionBar
        actionBar!!.setTitle("")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.my_location) {
            val location = mLocation
            if (location != null) {
                val map = mMapBoxMap ?: return
                
                val cameraOptions = CameraOptions.Builder()
                    .center(Point.fromLngLat(location.longitude, location.latitude))
                    .zoom(getZoomLevel())
                    .build()
                
                map.flyTo(cameraOptions)
            }
        } else if (v.id == R.id.close) {
            // Closes the map and returns to the previous screen.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Récupérer la référence à la MapView pour les managers
        mapView = findViewById(R.id.map)
    }

    override fun onDestroy() {
        // The point annotation manager is released before the activity's own teardown.
        pointAnnotationManager?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Location updates stop while the screen is not in the foreground and restart in onResume.
        locationUpdater?.pause()
    }

    override fun onResume() {
        super.onResume()
        locationUpdater?.resume()
    }
}
