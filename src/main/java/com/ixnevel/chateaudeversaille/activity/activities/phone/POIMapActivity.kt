/*
 * Shows one place on a Mapbox map, on the floor layer the place belongs to, and lets the user fly
 * the camera to the device location or open the place detail. initViews reads the place from the
 * intent, loads the bundled style and starts location updates when fine location permission is
 * held. Once the style has loaded, onMapReady creates the annotation managers, switches the floor
 * and calls addPOIs to draw the marker and fly to it. The LocationUpdater listener stores each fix
 * in mLocation, where the my-location button reads it. Clicking the marker toggles the information
 * panel, and clicking that panel opens the detail screen.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.Manifest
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
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation
import app.storage.Navigator
import app.map.MapHelper
import app.imageloader.MapPlaceUtils
import app.imageloader.PermissionUtils
import app.location.LocationUpdater

class POIMapActivity : BaseMiniControllerActivity(), View.OnClickListener,
    LayoutMarkerInformation.OnLayoutMarkerClickListener {
    private var mapView: MapView? = null
    private var mMapBoxMap: MapboxMap? = null
    private var mMyLocation: View? = null
    private var mClose: View? = null
    private var mLayoutPOIInformation: LayoutMarkerInformation? = null
    private var place: APIPlace? = null
    /**
     * The single marker for the place; addPOIs deletes the previous one before creating another.
     */
    private var mMarker: PointAnnotation? = null
    /**
     * Last fix from locationUpdater; null until a first update arrives, and while null the
     * my-location button does nothing.
     */
    private var mLocation: Location? = null
    private var locationUpdater: LocationUpdater? = null
    private var pointAnnotationManager: PointAnnotationManager? = null
    private var lineManager: PolylineAnnotationManager? = null

    override fun getLayoutId(): Int = R.layout.activity_map_poi

    override fun initToolbar() {
        super.initToolbar()
        supportActionBar!!.setTitle("")
    }

    override fun initViews() {
        super.initViews()
        // A missing extra leaves place null, so no marker is drawn and the zoom falls back to its
        // default.
        place = intent.getParcelableExtra(APIPlace.TAG)
        mMapBoxMap = findViewById<MapView>(R.id.map).getMapboxMap()
        // onMapReady waits for the bundled style to load, so layers and annotation managers go
        // onto a loaded style.
        mMapBoxMap?.loadStyleUri("asset://mapboxStyle/style.json") {
            onMapReady()
        }
        mLayoutPOIInformation = findViewById(R.id.layout_marker_information)
        mMyLocation = findViewById(R.id.my_location)
        // Flies to the last known location at the zoom chosen for the place's layer.
        mMyLocation!!.setOnClickListener {
            mLocation?.let { location ->
                mMapBoxMap?.let {
                    val options = CameraOptions.Builder()
                        .center(Point.fromLngLat(location.longitude, location.latitude))
                        .zoom(zoomLevel)
                        .build()

                    it.flyTo(options)
                }
            }
        }
        mClose = findViewById(R.id.close)
        mClose!!.setOnClickListener(this)

        locationUpdater = LocationUpdater(this)
        // Only stores the fix; the camera moves only when the button is pressed.
        locationUpdater?.listener = { location ->
            mLocation = location
        }
        // Without the permission no updates start, so mLocation stays null.
        if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationUpdater?.start()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.my_location -> {
                mLocation?.let { location ->
                    mMapBoxMap?.let {
                        val options = CameraOptions.Builder()
                            .center(Point.fromLngLat(location.longitude, location.latitude))
                            .zoom(zoomLevel)
                            .build()

                        it.flyTo(options)
                    }
                }
            }
            R.id.close -> finish()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mapView is assigned only here, and onMapReady needs it to create the annotation
        // managers.
        mapView = findViewById(R.id.map)
    }

    override fun onResume() {
        super.onResume()
        // Location updates are resumed and paused with the activity's visible lifecycle.
        locationUpdater?.resume()
    }

    override fun onPause() {
        super.onPause()
        locationUpdater?.pause()
    }

    override fun onDestroy() {
        pointAnnotationManager?.onDestroy()
        super.onDestroy()
    }

    private val zoomLevel: Double
        get() = place?.mapLayer().let {
            when (it) {
                APIMapLayer.GARDENLEVEL -> 0.0
                APIMapLayer.FIRSTFLOOR -> 0.0
                else -> 18.0
            }
        }

    private fun onMapReady() {
        mMapBoxMap?.let { map ->
            map.getStyle { _ ->
                mapView?.let {
                    it.annotations.run {
                        // The polyline manager is created with the named layer in its
                        // AnnotationConfig; the point manager uses the default config.
                        lineManager = createPolylineAnnotationManager(AnnotationConfig("mapbox-location-accuracy-layer"))
                        pointAnnotationManager = createPointAnnotationManager()
                    }
                }
                // Lets the marker icon show even where it overlaps other symbols.
                pointAnnotationManager?.iconAllowOverlap = true
                pointAnnotationManager?.addClickListener(onSymbolClick)

                mMapBoxMap?.let { mapboxMap ->
                    MapHelper.addIndoorLayers(mapboxMap)
                    // The outdoor view is shown for every place here, before the place's own floor
                    // is chosen below.
                    MapHelper.showOutdoor(this, mapboxMap, mapView)
                }

                // Location display is switched off first and is switched back on below only for
                // outdoor places.
                MapHelper.setLocationEnabled(map, false, mapView)
                // Show the floor the place belongs to
                when (place?.mapLayer()) {
                    APIMapLayer.GARDENLEVEL -> MapHelper.showGardenLevel(this, map, mapView)
                    APIMapLayer.FIRSTFLOOR -> MapHelper.showFirstFloor(this, map, mapView)
                    else -> MapHelper.showOutdoor(this, map, mapView)
                }
                addPOIs()
            }
            // Outdoor places with fine location permission get the location display, with this
            // check made when getStyle is called.
            if (APIMapLayer.OUTDOOR == place?.mapLayer()
                && PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                MapHelper.setLocationEnabled(map, true, mapView)
            }
        }
    }

    private fun addPOIs() {
        val mapBoxMap = mMapBoxMap ?: return
        // Removing the old marker first stops repeated calls from leaving duplicate markers.
        if (mMarker != null) {
            pointAnnotationManager?.delete(mMarker!!)
        }
        mMarker = null

        place?.let { place ->
            MapHelper.createStatusAnnotation(this, mapBoxMap, pointAnnotationManager, place, false)?.let {
                mMarker = it
                val options = CameraOptions.Builder()
                    .center(Point.fromLngLat(place.longitude, place.latitude))
                    .zoom(zoomLevel)
                    .build()

                mapBoxMap.flyTo(options)
            }
        }
    }

    // Toggles the information panel of the place when its marker is clicked
    private val onSymbolClick = OnPointAnnotationClickListener { _ ->
        val marker = mMarker
        val place = place
        // Panel shown: the marker is redrawn unselected and the panel slides out; panel hidden:
        // the marker is redrawn selected and the panel shows this place.
        if (mLayoutPOIInformation?.visibility == View.VISIBLE) {
            // Nothing changes unless both a marker and a place exist.
            if (marker != null && place != null) {
                MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, marker, place, false)
                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
            }
        } else {
            if (marker != null && place != null) {
                MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, marker, place, true)
                MapPlaceUtils.showMarkerInformation(mLayoutPOIInformation!!, place)
            }
        }
        // Returning true marks the click as consumed.
        true
    }

    override fun onLayoutMarkerClick(place: APIPlace) {
        // Opens the detail screen for the place the panel was showing.
        Navigator.openStationDetail(this, null, place)
    }
}
