/*
 * Shows one group of places on a Mapbox map, with the group's title and text in a bottom sheet and
 * a sliding panel for the tapped marker. The group and an optional search zone come from the
 * launching intent in initToolbar. Once the map style loads, onMapReady picks which floor to show
 * from the zone and the places' layers, then addPOIs draws the matching places as annotations and
 * fits the camera to them. mListSymbol and mListPlace are parallel lists, and mLastMarkerIndex is
 * their shared index for the selected marker; onSymbolClick and MarkerAnimatorListener both read
 * and reset it. The bottom sheet's state drives an overlay and the fading of the location and
 * close buttons, and back collapses the sheet before leaving.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import io.reactivex.disposables.CompositeDisposable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation
import app.map.MapHelper
import app.identity.StatsReporter
import app.storage.Analytics
import app.storage.Navigator
import app.imageloader.FadeAnimations
import app.imageloader.MapLayerSorter
import app.imageloader.MapPlaceUtils
import app.imageloader.PermissionUtils
import app.location.LocationUpdater
import app.log.Logger

class GroupDetailActivity : BaseMiniControllerUpActivity(), LayoutMarkerInformation.OnLayoutMarkerClickListener {
    private var mTitle: TextView? = null
    private var mDescription: TextView? = null
    /**
     * Panel slid in for the selected marker; it is public so MarkerAnimatorListener can hide it.
     */
    var mLayoutPOIInformation: LayoutMarkerInformation? = null
    private var mMyLocation: View? = null
    private var mClose: View? = null
    private var mScrollView: NestedScrollView? = null
    /**
     * Group read from the intent extra; several methods dereference it with !!, so it must be set
     * in initToolbar before views and map callbacks use it.
     */
    private var mAPIGroup: APIGroup? = null
    /**
     * Optional search zone; its displayTitle is compared with localized strings to choose the
     * floor and to filter places, and null means outdoor.
     */
    private var mCurrentZone: SearchZoneItem? = null

    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var locationUpdater: LocationUpdater? = null

    private var mTransparentLayer: View? = null

    private var mCompositeDisposable: CompositeDisposable? = null

    private var mapView: MapView? = null

    var mMapBoxMap: MapboxMap? = null

    /**
     * Running sums of the places' coordinates and how many were added; addPOIs resets them and
     * averages them into a center when markers are far apart.
     */
    private var latitude = 0f
    private var longitude = 0f
    private var markersCount = 0

    /**
     * Annotations drawn for the group, with their places at the same index in mListPlace; both
     * lists must grow and shrink together.
     */
    var mListSymbol: MutableList<PointAnnotation> = ArrayList()
    var mListPlace: MutableList<APIPlace> = ArrayList()
    /**
     * Index into those lists of the selected marker, or -1 when none is selected.
     */
    var mLastMarkerIndex = -1

    var pointAnnotationManager: PointAnnotationManager? = null

    @SuppressLint("MissingPermission")
    private fun onMapReady() {
        // Everything that needs the style waits for getStyle: the annotation manager, indoor
        // layers, the chosen floor and the markers. addPOIs runs last so it can use the manager
        // made here.
        mMapBoxMap?.getStyle {
            mMapBoxMap?.also { mapBoxMap ->
                pointAnnotationManager = mapView?.annotations?.createPointAnnotationManager()
                // Lets markers overlap instead of hiding the ones that collide.
                pointAnnotationManager?.iconAllowOverlap = true
                pointAnnotationManager?.addClickListener(onSymbolClick)
                MapHelper.addIndoorLayers(mapBoxMap)
                MapHelper.showOutdoor(this, mapBoxMap, mapView)
                MapHelper.setLocationEnabled(mapBoxMap, true, mapView)
                // Starts wide at zoom 10 on the fixed center; a later branch or addPOIs may move
                // the camera again.
                val cameraOptions = CameraOptions.Builder().center(MapHelper.versaillesCenter).zoom(10.00).build()
                mapBoxMap.easeTo(cameraOptions)
            }

            mCurrentZone?.let { currentZone ->
                if (mAPIGroup!!.places.isNotEmpty()) {
                    // Counts places per map layer and skips places without a layer. The first
                    // place on a layer stores 0 and each later one adds 1, so two garden places
                    // and one outdoor place give {GARDENLEVEL=1, OUTDOOR=0}, which still ranks
                    // layers by count.
                    val levels = HashMap<APIMapLayer, Int>()
                    for (place in mAPIGroup!!.places) {
                        val mapLayer = place.mapLayer()
                        var count = 0
                        mapLayer?.let { layer ->
                            if (levels.containsKey(layer)) {
                                count = levels[layer]!!
                                count++
                            }
                            levels[layer] = count
                        }
                    }
                    if (levels.size > 0) {
                        // A zone title wins only if at least one place lies on that zone's layer;
                        // otherwise the layer with the most places is shown.
                        if (mCurrentZone?.displayTitle ==  getString(R.string.search_castle_garden) && levels.containsKey(APIMapLayer.GARDENLEVEL)) {
                            mMapBoxMap?.also { mapBoxMap -> MapHelper.showGardenLevel(this, mapBoxMap, mapView) }
                        } else if (mCurrentZone?.displayTitle ==  getString(R.string.search_castle_first_floor) && levels.containsKey(APIMapLayer.FIRSTFLOOR)) {
                            mMapBoxMap?.also { mapBoxMap -> MapHelper.showFirstFloor(this, mapBoxMap, mapView) }
                        } else if (mCurrentZone?.displayTitle ==  getString(R.string.search_castle_outside) && levels.containsKey(APIMapLayer.OUTDOOR)) {
                            mMapBoxMap?.also { mapBoxMap -> MapHelper.showOutdoor(this, mapBoxMap, mapView) }
                        } else {
                            // Sorted highest count first, so the first key is the busiest layer;
                            // only the outdoor case also recenters at zoom 14.
                            val mapLayers = MapLayerSorter.sortByValueDescending(levels)
                            if (mapLayers != null && mapLayers.size > 0) {
                                val layer = mapLayers.keys.toTypedArray()[0]
                                if (layer === APIMapLayer.GARDENLEVEL) {
                                    mMapBoxMap?.also { mapBoxMap -> MapHelper.showGardenLevel(this, mapBoxMap, mapView) }
                                } else if (layer === APIMapLayer.FIRSTFLOOR) {
                                    mMapBoxMap?.also { mapBoxMap -> MapHelper.showFirstFloor(this, mapBoxMap, mapView) }
                                } else if (layer === APIMapLayer.OUTDOOR) {
                                    mMapBoxMap?.also { mapBoxMap ->
                                        MapHelper.showOutdoor(this, mapBoxMap, mapView)
                                        val cameraOptions = CameraOptions.Builder().center(MapHelper.versaillesCenter).zoom(14.00).build()
                                        mapBoxMap.easeTo(cameraOptions)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A group with no places picks the floor from the zone title alone; any other
                    // title falls back to outdoor at zoom 14.
                    if (mCurrentZone?.displayTitle ==  getString(R.string.search_castle_garden)) {
                        mMapBoxMap?.also { mapBoxMap -> MapHelper.showGardenLevel(this, mapBoxMap, mapView) }
                    } else if (mCurrentZone?.displayTitle ==  getString(R.string.search_castle_first_floor)) {
                        mMapBoxMap?.also { mapBoxMap -> MapHelper.showFirstFloor(this, mapBoxMap, mapView) }
                    } else {
                        mMapBoxMap?.also { mapBoxMap ->
                            MapHelper.showOutdoor(this, mapBoxMap, mapView)
                            val cameraOptions = CameraOptions.Builder().center(MapHelper.versaillesCenter).zoom(14.00).build()
                            mapBoxMap.easeTo(cameraOptions)
                        }
                    }
                }
            } ?: run {
                // Without a zone the outdoor map is shown at zoom 14.
                mMapBoxMap?.also { mapBoxMap ->
                    MapHelper.showOutdoor(this, mapBoxMap, mapView)
                    val cameraOptions = CameraOptions.Builder().center(MapHelper.versaillesCenter).zoom(14.00).build()
                    mapBoxMap.easeTo(cameraOptions)
                }
            }
            addPOIs()
        }
        // Outside the style callback, the location layer is turned on only when fine location has
        // been granted.
        mMapBoxMap?.also { mapBoxMap ->
            if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                MapHelper.setLocationEnabled(mapBoxMap, true, mapView)
            }
        }
    }

    /**
     * Adds one place's coordinates to the running sums. When MapHelper returns an annotation, it
     * appends the annotation, its place and its point at the same index. The count and sums grow
     * even when no annotation is made, and the method returns the same list it was given.
     */
    private fun addSinglePOI(listPoint: ArrayList<Point>, place: APIPlace): ArrayList<Point> {
        var list = listPoint
        markersCount++
        latitude += place.latitude.toFloat()
        longitude += place.longitude.toFloat()

        val pointAnnotation = MapHelper.createStatusAnnotation(this, mMapBoxMap, pointAnnotationManager, place, false)
        pointAnnotation?.let { p ->
            mListSymbol.add(p)
            mListPlace.add(place)
            list.add(p.point)
        }
        return list
    }

    /**
     * True when every place that has an area shares the group's area; places with no area are
     * ignored, and an empty place list gives false. For example, areas A, null, A under group area
     * A give true, while one place in area B gives false.
     */
    private fun isInTheSameZone(): Boolean {
        val area = mAPIGroup!!.area
        if (mAPIGroup?.places?.isNotEmpty() == true) {
            for (place in mAPIGroup!!.places) {
                if (place.area != null) {
                    if (place.area!!.id == area!!.id) {
                        //this POI belongs to the same zone
                        continue
                    }
                    //a POI belongs to another zone
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Rebuilds the markers from the group and moves the camera to them. Old annotations are
     * deleted and the lists and selection cleared first, so repeated calls never leave duplicates
     * or a stale selected index.
     */
    private fun addPOIs() {
        latitude = 0f
        longitude = 0f
        markersCount = 0
        val coordinateBoundsBuilder = CameraBoundsOptions.Builder()

        //anyway we first remove the markers!
        pointAnnotationManager?.delete(mListSymbol)
        mListSymbol.clear()
        mListPlace.clear()
        mLastMarkerIndex = -1

        mAPIGroup?.also { group ->

            val isInTheSameZone = isInTheSameZone()

            //add them again if they match the search criteria
            var list = ArrayList<Point>()
            for (place in group.places) {
                val mapLayer = place.mapLayer()
                // When all places share the group's area, every place is drawn whatever its layer;
                // otherwise only places on the shown floor are kept.
                if (isInTheSameZone) {
                    list = addSinglePOI(list, place)
                } else {
                    mCurrentZone?.run {
                        if (displayTitle ==  getString(R.string.search_castle_garden)) {
                            if (mapLayer === APIMapLayer.GARDENLEVEL) {
                                list = addSinglePOI(list, place)
                            }
                        } else if (displayTitle ==  getString(R.string.search_castle_first_floor)) {
                            if (mapLayer === APIMapLayer.FIRSTFLOOR) {
                                list = addSinglePOI(list, place)
                            }
                        } else {
                            // Any other zone title keeps outdoor places and places with no layer.
                            if (mapLayer == null) {
                                list = addSinglePOI(list, place)
                            } else if (mapLayer === APIMapLayer.OUTDOOR) {
                                list = addSinglePOI(list, place)
                            }
                        }
                    } ?: run {
                        // With no zone, places with no layer are left out, unlike the branch
                        // above.
                        if (mapLayer === APIMapLayer.OUTDOOR) {
                            list = addSinglePOI(list, place)
                        }
                    }
                }
            }

            // No marker to show, nothing to fit
            if (list.isEmpty()) return@also

            // Bounds start as the first point and grow to cover each later one.
            val boundsBuilder = CoordinateBounds(list[0], list[0])
            for (point in list.subList(1, list.size)) {
                boundsBuilder.extend(point)
            }
            coordinateBoundsBuilder.bounds(boundsBuilder)
            val cameraBoundsOptions = coordinateBoundsBuilder.build()

            // Fit camera
            if (mListSymbol.size > 1) {
                // 70 dp of padding converted to pixels, e.g. 140 px on each side at density 2.
                val padding = (70 * resources.displayMetrics.density).toDouble()
                val edgeInsets = EdgeInsets(padding, padding, padding, padding)
                val results = FloatArray(1)
                if (cameraBoundsOptions.bounds != null) {
                    // Measures the bounds' diagonal in meters into results[0]; if the bounds were
                    // null it stays 0 and the fitting branch is taken.
                    Location.distanceBetween(cameraBoundsOptions.bounds!!.northeast.latitude(), cameraBoundsOptions.bounds!!.northeast.longitude(), cameraBoundsOptions.bounds!!.southwest.latitude(), cameraBoundsOptions.bounds!!.southwest.longitude(), results)
                }
                // Beyond 10 km the camera flies to the mean of the summed coordinates at zoom 0
                // instead of fitting the bounds; e.g. places at latitudes 48.80 and 48.90 give a
                // center latitude of 48.85.
                if (results[0] > 10000) {
                    mMapBoxMap?.also { mapBoxMap ->
                        val center = Point.fromLngLat((longitude / markersCount).toDouble(), (latitude / markersCount).toDouble())
                        val cameraOptions = CameraOptions.Builder()
                                .center(center)
                                .zoom(0.0)
                                .build()
                        mapBoxMap.flyTo(cameraOptions)
                    }
                } else {
                    mMapBoxMap?.also { mapBoxMap ->
                        val cameraForCoordinates = mapBoxMap.cameraForCoordinateBounds(cameraBoundsOptions.bounds!!, edgeInsets)
                        mapBoxMap.flyTo(cameraForCoordinates)
                    }
                }

            } else if (mListSymbol.size == 1) {
                // A single marker only recenters the camera and keeps the current zoom.
                mMapBoxMap?.also { mapBoxMap ->
                    val cameraOptions = CameraOptions.Builder()
                            .center(mListSymbol[0].point)
                            .build()
                    mapBoxMap.flyTo(cameraOptions)
                }
            }
        }
    }


    /**
     * Handles a marker tap in two steps. First, the previously selected marker, if any, is redrawn
     * unselected and its panel hidden. Then the tapped annotation's index decides the new
     * selection: tapping the selected marker again clears the selection, and tapping another one
     * selects it and fills the panel with its place.
     */
    private val onSymbolClick = OnPointAnnotationClickListener {
        var index = mLastMarkerIndex
        if (index >= 0) {
            val symbol = mListSymbol.getOrNull(index)
            val place = mListPlace.getOrNull(index)
            if (symbol != null && place != null) {
                MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, symbol, place, false)
                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
            }
        }

        // indexOf returns -1 for an annotation not in the list; with nothing selected, that equals
        // mLastMarkerIndex and only hides the panel.
        index = mListSymbol.indexOf(it)
        if (index == mLastMarkerIndex) {
            mLastMarkerIndex = -1
            MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
        } else if (index != -1) {
            mLastMarkerIndex = index
            val symbol = mListSymbol.getOrNull(index)
            val place = mListPlace.getOrNull(mLastMarkerIndex)
            if (symbol != null && place != null) {
                MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, symbol, place, true)
                MapPlaceUtils.showMarkerInformation(mLayoutPOIInformation!!, place)
            }
        }

        // Returning true marks the click as handled.
        true
    }

    /**
     * Both loggers print the current camera zoom; the event argument is not read.
     */
    private fun logZoomOnCameraChanged(activity: GroupDetailActivity, event: CameraChangedEventData) {
        Logger.debug("ZOOM %s", activity.mMapBoxMap!!.cameraState.zoom)
    }
    private fun logZoomOnMapIdle(activity: GroupDetailActivity, event: MapIdleEventData) {
        Logger.debug("ZOOM %s", activity.mMapBoxMap!!.cameraState.zoom)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_detail
    }

    override fun initToolbar() {
        super.initToolbar()

        // The map view is looked up directly here. onMapReady runs from the style-load callback
        // and reads mAPIGroup and mCurrentZone, which are set from the extras below.
        mMapBoxMap = findViewById<MapView>(R.id.map).getMapboxMap()
        mMapBoxMap?.also { mapBoxMap ->
            mapBoxMap.loadStyleUri("asset://mapboxStyle/style.json") { onMapReady() }
        }
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.vector_back_arrow_white)
        toolbar?.also {
            it.setTitleTextColor(Color.TRANSPARENT)
        }
        // Both extras are read only if present, yet initViews and onMapReady read mAPIGroup with
        // !!, so the group extra is needed in practice.
        if (intent.extras != null) {
            if (intent.hasExtra("extra_parcelable")) {
                mAPIGroup = intent.getParcelableExtra("extra_parcelable")
            }
            if (intent.hasExtra("extra_zone")) {
                mCurrentZone = intent.getParcelableExtra("extra_zone")
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun initViews() {
        super.initViews()

        mScrollView = findViewById(R.id.scroll_view)
        mTitle = findViewById(R.id.title)
        mDescription = findViewById(R.id.description)
        mTitle!!.text = mAPIGroup!!.title

        mDescription!!.text = mAPIGroup!!.text

        mLayoutPOIInformation = findViewById(R.id.layout_marker_information)

        mTransparentLayer = findViewById(R.id.transparent_layer)
        // Tapping the overlay hides the sheet completely.
        mTransparentLayer!!.setOnClickListener(View.OnClickListener {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        })
        mMyLocation = findViewById(R.id.my_location)

        locationUpdater = LocationUpdater(this)
        // The location layer and updates start only when fine location is granted; each new fix
        // flies the camera to it at zoom 14.
        if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mMapBoxMap?.also { mapBoxMap -> MapHelper.setLocationEnabled(mapBoxMap, true, mapView) }
            locationUpdater?.also { updater ->
                updater.listener = { location: Location ->
                    mMapBoxMap?.also { mapBoxMap ->
                        val cameraOptions = CameraOptions.Builder()
                                .center(Point.fromLngLat(location.longitude, location.latitude))
                                .zoom(14.00).build()
                        mapBoxMap.flyTo(cameraOptions)
                    }
                }
                updater.start()
            }
        }
        mClose = findViewById(R.id.close)
        // The close button collapses the sheet, which in turn shows the overlay and fades this
        // button out.
        mClose!!.setOnClickListener { mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED }

        mBottomSheetBehavior = BottomSheetBehavior.from(mScrollView!!)
        mBottomSheetBehavior?.also {
            it.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    toolbar?.also { toolbar ->
                        val slideAmount = -slideOffset * bottomSheet.height
                        toolbar.translationY = -Math.abs(slideAmount)
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Only the hidden and collapsed states are handled; other states leave the
                    // overlay and buttons as they are.
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            mTransparentLayer!!.visibility = View.GONE
                            FadeAnimations.fadeInBoth(mMyLocation, mClose)
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            mTransparentLayer!!.visibility = View.VISIBLE
                            // This listener closes any open marker panel once the fade-out ends.
                            FadeAnimations.fadeOutBoth(mMyLocation, mClose, MarkerAnimatorListener(this@GroupDetailActivity))
                        }
                    }
                }
            })
        }
    }



    override fun onBackPressed() {
        // Back first collapses the sheet from any other state, hidden included; the default back
        // handling runs only when it is already collapsed.
        if (mBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    override fun onLayoutMarkerClick(place: APIPlace) {
        // Opens the detail screen for the place shown in the marker panel.
        Navigator.openStationDetail(this, null, place)
    }



    override fun onCreate(bundle: Bundle?) {
        Analytics.recordStart(this, System.currentTimeMillis(), "group_started_at")
        // Created before super.onCreate, while mapView is looked up only after it returns.
        mCompositeDisposable = CompositeDisposable()
        super.onCreate(bundle)
        mapView = findViewById(R.id.map)
    }

    override fun onDestroy() {
        pointAnnotationManager?.onDestroy()
        // The group is reported before the activity is torn down.
        StatsReporter.getInstance().sendGroup(this, mAPIGroup)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Location updates pause and resume together with the activity.
        locationUpdater?.pause()
    }

    override fun onResume() {
        super.onResume()
        locationUpdater?.resume()
    }

}
