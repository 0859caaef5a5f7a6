/*
 * Drives the search map screen: a Mapbox map showing the places of one chosen zone, filtered by
 * category ids, under a drop-down list of zones. Once the bundled style loads, onMapReady wires
 * the click listeners, builds the zone rows and, when the castle area is present, selects its
 * outside row. That selection starts a Realm place query whose first change notification draws the
 * markers and moves the camera. In list mode mListSymbols and mSymbolPlaces stay aligned by index,
 * and mLastMarkerIndex points at the highlighted marker or is -1. A place returned in an activity
 * result switches to a single-marker mode held in mNearbyPOI, which a filter result or new query
 * result ends. Switching zone can swap the outdoor, garden or first floor layer and shows or hides
 * the location button and user location to match.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import app.adapters.ZoneAdapter
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import com.batch.android.Batch
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchZoneView
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation
import com.tbruyelle.rxpermissions2.RxPermissions
import app.data.RealmRepository
import geofence.GeofenceManager
import app.location.LocationUpdater
import app.storage.AccessibilityPrefs
import app.storage.Analytics
import app.storage.Navigator
import io.realm.RealmChangeListener
import io.realm.RealmResults
import app.map.MapHelper
import app.imageloader.DeviceInfo
import app.imageloader.FadeAnimations
import app.imageloader.InterpolatorProvider
import app.imageloader.MapPlaceUtils
import app.imageloader.PermissionUtils
import utils.ScreenUtils

/**
 * Acts as the zone list's click listener (the adapter is built with this activity) and as the
 * popup's click listener, which opens the station detail for the tapped place.
 */
open class SearchDrawerActivity : BaseDrawerActivity(), SearchZoneView.ZoneClickListener,
    LayoutMarkerInformation.OnLayoutMarkerClickListener {
    /**
     * Created only when background location is granted in onBackgroundLocationRequest, then given
     * the stored geofence list.
     */
    private var mGeofencingManager: GeofenceManager? = null
    private var mFakeSpinnerView: View? = null
    private var mLayoutTuto: View? = null
    private var mFakeSpinnerShadow: View? = null
    private var mFakeSpinnerTitle: TextView? = null
    private var mFakeSpinnerArrow: View? = null
    private var mLayoutPOIInformation: LayoutMarkerInformation? = null
    private var mAppBar: FrameLayout? = null
    private var mFakeSpinnerList: RecyclerView? = null
    /**
     * Rows of the zone list, filled in onMapReady: four rows for the castle area and one for each
     * other area. Its size also sets the open list height in animateToggleZone.
     */
    private var mSpinnerData: ArrayList<SearchZoneItem> = ArrayList()
    /**
     * Selected zone row, null until onMapReady picks one. Its area id scopes each place query and
     * its heading sets the camera bearing.
     */
    private var mCurrentZone: SearchZoneItem? = null
    private var mCastleZone: APIArea? = null
    private var mSpinnerAdapter: ZoneAdapter? = null
    private var mMyLocation: View? = null
    /**
     * Category ids for place queries. onMapReady seeds five defaults, and a filter result replaces
     * them, possibly with null or an empty list.
     */
    private var mCategoriesId: ArrayList<Int>? = null
    /**
     * Live Realm results of the latest place query. It is set to null when the filter is cleared
     * or single-place mode starts.
     */
    private var mPois: RealmResults<APIPlace>? = null
    /**
     * Place shown alone after a result with request code 123. While it is set, marker taps use it
     * instead of the indexed lists.
     */
    private var mNearbyPOI: APIPlace? = null
    /**
     * Holds the permission-request subscription from the location button so that onDestroy can
     * clear it.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    // Map
    private var mMapBoxMap: MapboxMap? = null
    private var mapView: MapView? = null
    private var pointAnnotationManager: PointAnnotationManager? = null

    /**
     * In list mode, index i in mListSymbols is the annotation drawn for the place at index i in
     * mSymbolPlaces. Both are cleared together before each redraw, and tap handlers find the place
     * through the annotation's index.
     */
    private var mListSymbols: MutableList<PointAnnotation> = ArrayList()
    private val mSymbolPlaces: MutableList<APIPlace> = ArrayList()
    private var locationUpdater: LocationUpdater? = null
    /**
     * Redraws the query markers and moves the camera to them. Old markers are deleted and the
     * selection is reset first, so a stale mLastMarkerIndex cannot point into the new lists. A
     * null mPois leaves the map untouched.
     */
    private fun addPOIMarker() {
        if (mPois == null) {
            return
        }
        var boundsBuilder: CoordinateBounds? = null
        var first = true
        pointAnnotationManager?.delete(mListSymbols)
        mListSymbols.clear()
        mSymbolPlaces.clear()
        mLastMarkerIndex = -1
        for (po in mPois!!) {
            // A place for which no annotation is created is skipped in both lists and left out of
            // the bounds, which keeps the lists aligned.
            val symbol = MapHelper.createStatusAnnotation(this, mMapBoxMap, pointAnnotationManager, po, false) ?: continue

            mListSymbols.add(symbol)
            mSymbolPlaces.add(po)
            // The box starts as a single point at the first drawn place, and each later place
            // extends it. For example, places at longitudes 2.10 and 2.12 give a box spanning 2.10
            // to 2.12.
            if (first) {
                boundsBuilder = CoordinateBounds(
                    Point.fromLngLat(po.longitude, po.latitude),
                    Point.fromLngLat(po.longitude, po.latitude)
                )
                first = false
            } else {
                boundsBuilder = boundsBuilder?.extend(Point.fromLngLat(po.longitude, po.latitude))
            }
        }

        // Tilt camera
        var cameraBoundsOptions: CameraBoundsOptions?
        cameraBoundsOptions = com.mapbox.maps.CameraBoundsOptions.Builder()
            .bounds(
                boundsBuilder
            )
            .build()

        // With several places the camera fits the box, using the zone heading as bearing and a
        // pitch of 0.0. The padding is 70 dp in pixels on every side, for example 140 px at
        // density 2.0.
        if ((mPois?.size ?: 0) > 1) {
            val padding = 70 * resources.displayMetrics.density
            val edgeInsets =
                EdgeInsets(padding.toDouble(), padding.toDouble(), padding.toDouble(), padding.toDouble())
            mMapBoxMap?.let { map ->
                map.flyTo(
                    // Compute the CameraOptions matching the parameters
                    map.cameraForCoordinateBounds(
                        cameraBoundsOptions.bounds!!,
                        edgeInsets,
                        mCurrentZone?.heading ?: 0.0,
                        0.0
                    )
                )
            }
        } else if ((mPois?.size ?: 0) == 1) {
            // With exactly one place there is no box to fit, so the camera centres on it with the
            // zone heading, at zoom 14.0 outdoors and 1.0 on the garden level and first floor.
            // With no place the camera stays where it is.
            val cameraOptions = com.mapbox.maps.CameraOptions.Builder()
                .center(Point.fromLngLat(mPois?.get(0)?.longitude ?: 0.0, mPois?.get(0)?.latitude ?: 0.0))
                .bearing(mCurrentZone?.heading ?: 0.0)
                .zoom(if (getLayerFromZone(mCurrentZone) == LAYER_MAPBOX) 14.0 else 1.0)
                .build()
            mMapBoxMap?.let { map ->
                map.flyTo(cameraOptions)
            }
        }
    }

    /**
     * Index into mListSymbols of the highlighted marker, or -1 when none is highlighted. It is
     * reset to -1 whenever the lists are cleared.
     */
    private var mLastMarkerIndex = -1
    /**
     * Two modes. Without mNearbyPOI, a tap selects a marker by its position in mListSymbols, and
     * the click handlers read mSymbolPlaces at that same position. With mNearbyPOI set, only the single
     * searched place is on the map, and a tap toggles its popup.
     */
    private val onSymbolClick = OnPointAnnotationClickListener { symbol ->
        val nearbyPOI = mNearbyPOI
        if (nearbyPOI == null) {
            var place: APIPlace?
            val symbolIndex: Int

            // Fix previous index
            if (mLastMarkerIndex >= 0) {
                // The previously highlighted marker is drawn back unselected first, so at most one
                // marker looks selected. getOrNull guards against an index left over from a
                // shorter list.
                val prevSymbol = mListSymbols.getOrNull(mLastMarkerIndex)
                place = mSymbolPlaces.getOrNull(mLastMarkerIndex)

                if (prevSymbol != null && place != null) {
                    MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, prevSymbol, place, false)
                }
            }

            // Animate current marker
            symbolIndex = mListSymbols.indexOf(symbol)
            // Tapping the highlighted marker again deselects it. With mLastMarkerIndex 2 and a tap
            // on index 2, the index goes to -1 and the popup slides out; the marker's look was
            // already restored above. A tap on index 1 instead highlights marker 1 and shows its
            // place.
            if (symbolIndex == mLastMarkerIndex) {
                mLastMarkerIndex = -1

                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)

            } else if (symbolIndex != -1) {
                mLastMarkerIndex = symbolIndex
                val annotation = mListSymbols.getOrNull(mLastMarkerIndex)
                val po = mSymbolPlaces.getOrNull(mLastMarkerIndex)
                if (annotation != null && po != null) {
                    MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, symbol, po, true)
                    MapPlaceUtils.showMarkerInformation(mLayoutPOIInformation!!, po)
                }
            }
        } else {
            // Single-place mode keeps no index, so the popup's visibility alone decides whether
            // this tap selects or deselects the marker.
            if (mLayoutPOIInformation?.isVisible == true) {
                MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, symbol, nearbyPOI, false)
                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
            } else {
                MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, symbol, nearbyPOI, true)
                MapPlaceUtils.showMarkerInformation(mLayoutPOIInformation!!, mNearbyPOI)
            }
        }
        // Returning true reports the tap as handled by this annotation listener.
        return@OnPointAnnotationClickListener true
    }

    // Layer
    // Layers: 0 = 'mapbox', 1 = 'garden', 2 = 'first'
    private val onMapClickListener =
        OnMapClickListener {
            // A tap on the map outside a marker restores the highlighted marker and hides the
            // popup. In single-place mode the index stays -1, so this does nothing there.
            if (mLastMarkerIndex >= 0) {
                val prevSymbol = mListSymbols.getOrNull(mLastMarkerIndex)
                val place = mSymbolPlaces.getOrNull(mLastMarkerIndex)

                if (prevSymbol != null && place != null) {
                    MapHelper.updatePlaceAnnotation(this, mMapBoxMap, pointAnnotationManager, prevSymbol, place, false)
                }

                mLastMarkerIndex = -1
                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)

            }
            // Returning false leaves the map tap unconsumed for other listeners.
            return@OnMapClickListener false
        }

    // Init Toolbar
    override fun initToolbar() {
        super.initToolbar()
        val ab = supportActionBar!!
        ab.setDisplayShowTitleEnabled(false)

        // Map !
        mapView = findViewById(R.id.map)
        mMapBoxMap = mapView?.getMapboxMap()
        // The map is set up only after the bundled style asset has loaded, because onMapReady runs
        // from this load callback.
        mMapBoxMap?.loadStyleUri("asset://mapboxStyle/style.json") {
            onMapReady()
        }
    }

    private fun onMapReady() {
        // Setup runs inside getStyle so that listeners, the annotation manager and the indoor
        // layers are added to a loaded style. The first camera move centres on
        // MapHelper.getMapCenter at zoom 10.0.
        mMapBoxMap?.getStyle {
            mMapBoxMap?.let { map ->
                // Main events
                map.addOnMapClickListener(onMapClickListener)

                // Annotations
                pointAnnotationManager = mapView?.annotations?.createPointAnnotationManager()
                // Markers may overlap instead of hiding one another, so every drawn place stays
                // visible.
                pointAnnotationManager?.iconAllowOverlap = true
                pointAnnotationManager?.addClickListener(onSymbolClick)

                // Indoor layers
                MapHelper.addIndoorLayers(map)

                // Initial layer
                MapHelper.showOutdoor(this, map, mapView)

                // Show user location
                MapHelper.setLocationEnabled(map, true, mapView)

                // Center on versailles
                val cameraOptions = CameraOptions.Builder()
                    .center(MapHelper.getMapCenter())
                    .zoom(10.0)
                    .build()

                // Move the camera to specified coordinates
                map.easeTo(cameraOptions)
            }

            // The zone rows are rebuilt from the stored areas, and null areas are skipped.
            val zones = RealmRepository.areas
            // The default category ids 1, 8, 9, 28 and 29 apply until a filter result replaces
            // them.
            mCategoriesId = ArrayList()
            mCategoriesId!!.add(1)
            mCategoriesId!!.add(8)
            mCategoriesId!!.add(9)
            mCategoriesId!!.add(28)
            mCategoriesId!!.add(29)
            mSpinnerData.clear()
            for (zone in zones) {
                if (zone == null) continue
                // The castle area expands to four list entries, in
                // this order: an entry with no title, the outside entry, the garden entry and the
                // first floor entry. Every other area gives one entry.
                if (zone.id == CASTLE_ZONE_ID) {
                    mCastleZone = zone
                    val main = SearchZoneItem(
                        zone,
                        getString(R.string.search_castle_outside),
                        true,
                        true
                    )
                    mSpinnerData.add(
                        SearchZoneItem(
                            zone,
                            null,
                            false,
                            false
                        )
                    )
                    mSpinnerData.add(main)
                    mSpinnerData.add(
                        SearchZoneItem(
                            zone,
                            getString(R.string.search_castle_garden),
                            true,
                            false
                        )
                    )
                    mSpinnerData.add(
                        SearchZoneItem(
                            zone,
                            getString(R.string.search_castle_first_floor),
                            true,
                            false
                        )
                    )
                    // This runs while no zone is current, so onZoneClick skips the list animation
                    // and starts the first place query. The adapter does not exist yet, so the
                    // selection is set on it after the loop.
                    onZoneClick(main)
                } else {
                    mSpinnerData.add(
                        SearchZoneItem(
                            zone,
                            null,
                            true,
                            true
                        )
                    )
                }
            }
            // The adapter is built after the loop so that it sees every row. setSelectedZone then
            // marks the zone chosen above, which changeCurrentZone could not do while the adapter
            // was null.
            mSpinnerAdapter = ZoneAdapter(this, mSpinnerData)
            mFakeSpinnerList!!.adapter = mSpinnerAdapter
            mSpinnerAdapter!!.setSelectedZone(mCurrentZone)
        }


        // Check permission
        mMapBoxMap?.let { map ->
            MapHelper.setLocationEnabled(map, false, mapView)
            // The location display is switched off, then on again only when fine location is
            // granted.
            if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                MapHelper.setLocationEnabled(map, true, mapView)
            }
        }
    }

    // Init views
    protected override fun initViews() {

        // Created before any subscription can be added to it; onDestroy clears it.
        mCompositeDisposable = CompositeDisposable()
        super.initViews()

        // My location
        mMyLocation = findViewById(R.id.my_location)

        // Tuto
        mLayoutTuto = findViewById(R.id.layout_tuto)
        // The tutorial overlay shows until hideTuto records that it was seen.
        if (AccessibilityPrefs.isSearchTutoShown(this)) {
            mLayoutTuto!!.visibility = View.GONE
        } else {
            mLayoutTuto!!.visibility = View.VISIBLE
        }
        mLayoutTuto!!.setOnClickListener {
            hideTuto()
        }

        // Create our location manager
        val rxPermissions = RxPermissions(this)
        // Each fix from the updater is reported to Batch and sets the analytics nearby flag from
        // DeviceInfo.isNearUser.
        locationUpdater = LocationUpdater(this)
        locationUpdater?.listener = { newLocation ->
            Batch.User.trackLocation(newLocation)
            Analytics.setUserNearby(
                applicationContext,
                DeviceInfo.isNearUser(newLocation)
            )
        }
        // Without fine location, the button first asks through a dialog. With it, the button turns
        // on the location display and flies to the next fix at zoom 14.0.
        mMyLocation!!.setOnClickListener {
            if (!PermissionUtils.hasPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                ) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.allow_precise_location_param_description)
                builder.setPositiveButton(
                    R.string.optin_geoloc_now
                ) { _, _ ->
                    val s = rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).map(
                        { accepted ->
                            if (accepted) {
                                // All requested permissions are granted
                                mMapBoxMap?.let { map ->
                                    MapHelper.setLocationEnabled(map, true, mapView)
                                }
                                locationUpdater?.requestLocation { loc ->
                                    mMapBoxMap?.let { map ->
                                        val cameraOptions = CameraOptions.Builder()
                                            .center(Point.fromLngLat(loc.longitude, loc.latitude))
                                            .zoom(14.0)
                                            .build()
                                        map.flyTo(cameraOptions)
                                    }
                                }
                            } else {
                                // A refusal only shows the unknown-location message.
                                MapHelper.showLocationUnknownMessage(this)
                            }
                        }
                    ).subscribe()
                    // The subscription is kept so that onDestroy can clear it if the activity ends
                    // while the request is pending.
                    mCompositeDisposable!!.add(s)
                }
                // Declining only closes the dialog.
                builder.setNegativeButton(
                    R.string.optin_geoloc_later
                ) { _, _ ->
                }
                val d = builder.create()
                d.setTitle(R.string.allow_precise_location_param_title)
                d.show()
            } else {
                mMapBoxMap?.let { map ->
                    MapHelper.setLocationEnabled(map, true, mapView)
                }
                locationUpdater?.requestLocation { loc ->
                    mMapBoxMap?.let { map ->
                        val cameraOptions = CameraOptions.Builder()
                            .center(Point.fromLngLat(loc.longitude, loc.latitude))
                            .zoom(14.0)
                            .build()
                        map.flyTo(cameraOptions)
                    }
                }
            }
        }

        // Zones
        mFakeSpinnerView = findViewById(R.id.fake_spinner_layout)
        mFakeSpinnerShadow = findViewById(R.id.fake_spinner_shadow)
        mFakeSpinnerShadow!!.setOnClickListener {
            animateToggleZone()
        }
        mFakeSpinnerTitle = findViewById(R.id.fake_spinner_title)
        mFakeSpinnerArrow = findViewById(R.id.fake_spinner_arrow)
        mFakeSpinnerView!!.setOnClickListener {
            animateToggleZone()
            hideTuto()
        }
        mAppBar = findViewById(R.id.app_bar)
        mFakeSpinnerList = findViewById(R.id.fake_spinner_list)
        mFakeSpinnerList!!.layoutManager = LinearLayoutManager(
            applicationContext
        )
        // The rows start empty here, and onMapReady fills them.
        mSpinnerData = java.util.ArrayList()

        mLayoutPOIInformation = findViewById(R.id.layout_marker_information)
    }

    // Activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 carries category ids under data_returned. They replace the filter, and
        // the new query's first change notification redraws the markers.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val areaId = currentZoneId
            val categories = data!!.getIntegerArrayListExtra("data_returned")
            mCategoriesId = categories
            // A null or empty list, or no current zone, clears the query markers and the selection
            // instead of running a query.
            if (categories == null || categories.isEmpty() || areaId == null) {
                mPois = null
                pointAnnotationManager?.delete(mListSymbols)
                mListSymbols.clear()
                mSymbolPlaces.clear()
                mLastMarkerIndex = -1
            } else {
                mPois = RealmRepository.findPlacesInZone(this, areaId, categories, mCurrentZone!!)
                mPois?.addChangeListener(poiCallback)
            }
            // Either branch ends single-place mode.
            mNearbyPOI = null
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            val po = data!!.getParcelableExtra<APIPlace>(APIPlace.TAG)
            if (po != null) {
                // Request code 123 carries one place. The list markers are removed and the map
                // shows only that place.
                mNearbyPOI = po
                mPois = null
                pointAnnotationManager?.delete(mListSymbols)
                mListSymbols.clear()
                mSymbolPlaces.clear()
                mLastMarkerIndex = -1

                // Hide popup
                if (mLayoutPOIInformation?.isVisible == true) {
                    MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
                }

                // Selects the first zone row whose area id matches the place's area. For the
                // castle area, that is the untitled row added first in onMapReady.
                changeCurrentZone(mNearbyPOI?.area)
                // This marker goes into mListSymbols only, and taps on it read mNearbyPOI rather
                // than mSymbolPlaces.
                val symbol = MapHelper.createStatusAnnotation(this, mMapBoxMap, pointAnnotationManager, po, false)
                if (symbol != null) {
                    mListSymbols.add(symbol)
                    mMapBoxMap?.let { map ->
                        val cameraOptions = CameraOptions.Builder()
                            .center(Point.fromLngLat(mNearbyPOI!!.longitude, mNearbyPOI!!.latitude))
                            .zoom(14.0)
                            .build()
                        map.flyTo(cameraOptions)
                    }
                }
            }
        }
    }

    /**
     * Opens the zone list when the app bar's height is 0 and closes it otherwise. It animates that
     * height, the arrow rotation and the shadow fade together over 300 ms, and fades the location
     * button the opposite way. The open height is 60 dp per row, so 6 rows give 360 dp, converted
     * to pixels.
     */
    protected open fun animateToggleZone() {
        val anim: ValueAnimator
        val set = AnimatorSet()

        // Change size
        anim = if (mAppBar!!.height == 0) {
            // The view is collapse
            FadeAnimations.fadeOut(mMyLocation!!, EmptyAnimatorListener())
            // When opening, the location button fades out and the list is made visible before the
            // bar grows, so the rows show as it opens.
            val heightAnimator = ValueAnimator.ofInt(0, ScreenUtils.dpToPx(this, (mSpinnerData.size * 60).toFloat()))

            // Show list
            mFakeSpinnerList!!.visibility = View.VISIBLE
            heightAnimator
        } else {
            // The view is expanded
            FadeAnimations.fadeIn(mMyLocation)
            val heightAnimator = ValueAnimator.ofInt(ScreenUtils.dpToPx(this, (mSpinnerData.size * 60).toFloat()), 0)
            // When closing, the list is hidden only once the height reaches 0.
            heightAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mFakeSpinnerList!!.visibility = View.GONE
                }
            })
            heightAnimator
        }

        // Apply animation
        anim.addUpdateListener { animation ->
            val params = mAppBar!!.layoutParams as RelativeLayout.LayoutParams
            // Each frame writes the animated height into the bar's layout params. The cast
            // requires the bar to sit in a RelativeLayout.
            params.height = animation.animatedValue as Int
            mAppBar!!.layoutParams = params
        }

        anim.interpolator = InterpolatorProvider.getInterpolator()
        val arrowAnimator: ObjectAnimator
        // The arrow turns to 180 degrees when opening and back to 0 when closing.
        arrowAnimator = if (mAppBar!!.height == 0) {
            // The view is collapse
            ObjectAnimator.ofFloat(
                mFakeSpinnerArrow, View.ROTATION,
                180f
            )
        } else {
            // The view is expanded
            ObjectAnimator.ofFloat(mFakeSpinnerArrow, View.ROTATION, 0f)
        }
        arrowAnimator.interpolator = InterpolatorProvider.getInterpolator()
        val shadowAnimator: ObjectAnimator
        shadowAnimator = if (mAppBar!!.height == 0) {
            // The view is collapse
            val shadowFadeIn = ObjectAnimator.ofFloat(
                mFakeSpinnerShadow, View.ALPHA,
                0f, 1f
            )
            // The shadow is made visible before it fades in and hidden after it fades out, so it
            // receives taps, which toggle the list, while it is shown.
            mFakeSpinnerShadow!!.visibility = View.VISIBLE
            shadowFadeIn
        } else {
            // The view is expanded
            val shadowFadeOut = ObjectAnimator.ofFloat(
                mFakeSpinnerShadow, View.ALPHA,
                1f,
                0f
            )
            shadowFadeOut.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    mFakeSpinnerShadow!!.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            shadowFadeOut
        }
        shadowAnimator.interpolator = InterpolatorProvider.getInterpolator()
        // The duration set on the AnimatorSet applies to all three animators, which start
        // together.
        set.duration = 300
        set.play(anim)
            .with(arrowAnimator)
            .with(shadowAnimator)
        set.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_drawer_search
    }

    override fun getTitleId(): Int {
        return R.string.menu_item_search
    }

    override fun getNavigationId(): Int {
        return MenuFragment.ENTRY_ITEM_SEARCH
    }

    // Listeners
    // Item click
    override fun onZoneClick(item: SearchZoneItem) {
        // The first call, from onMapReady with no current zone, skips the toggle. Later calls
        // toggle the list.
        if (mCurrentZone != null) {
            animateToggleZone()
        }
        changeCurrentZone(item)

        // Reload
        val areaId = currentZoneId
        // Without a current zone there is nothing to query. Otherwise the places load with the
        // current category ids, and poiCallback redraws the markers.
        if (areaId == null) return
        mPois = RealmRepository.findPlacesInZone(this, areaId, mCategoriesId, mCurrentZone!!)
        mPois?.addChangeListener(poiCallback)
    }

    // POI load
    private val poiCallback = object : RealmChangeListener<RealmResults<APIPlace>> {
        // Runs on the first change of the query results. A new result set ends single-place mode
        // and hides any open popup.
        override fun onChange(results: RealmResults<APIPlace>) {
            mNearbyPOI = null
            if (mLayoutPOIInformation?.isVisible == true) {
                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation)
            }
            // The listener detaches itself, so each query draws its markers once. The next query
            // attaches it again.
            mPois!!.removeChangeListener(this)
            addPOIMarker()
        }
    }

    // Current zone
    private val currentZoneId: Int?
        get() = mCurrentZone?.apiArea?.id

    /**
     * Maps an area to the first zone row with the same id and selects that row. A null area, or an
     * area with no row, changes nothing.
     */
    private fun changeCurrentZone(zone: APIArea?) {
        for (item in mSpinnerData) {
            val focus = item.apiArea.id
            if (zone != null && focus == zone.id) {
                changeCurrentZone(item)
                break
            }
        }
    }

    /**
     * The layer is chosen by comparing the displayed title with the localized garden and first
     * floor strings. Null gives LAYER_NONE, meaning no layer change.
     */
    private fun getLayerFromZone(item: SearchZoneItem?): Int {
        if (item == null) return LAYER_NONE
        return if (item.hasSubZoneTitle()) {
            // For example, the castle garden row matches the garden string and gives
            // LAYER_GARDEN_FLOOR, while the outside row matches neither string and gives
            // LAYER_MAPBOX.
            if (item.displayTitle == getString(R.string.search_castle_garden)) {
                LAYER_GARDEN_FLOOR
            } else if (item.displayTitle == getString(R.string.search_castle_first_floor)) {
                LAYER_FIRST_FLOOR
            } else {
                LAYER_MAPBOX
            }
        } else {
            LAYER_MAPBOX
        }
    }

    /**
     * Selects a zone row: it updates the list selection and the title, swaps the map layer when
     * the layer kind changes, and shows or hides the location button. It returns early when item
     * equals the current row.
     */
    @SuppressLint("MissingPermission")
    private fun changeCurrentZone(item: SearchZoneItem?) {
        if (mCurrentZone != null && mCurrentZone == item) return
        // Both layers are read before mCurrentZone changes. Going from outside (0) to garden (1)
        // shows the garden level. Going from outside to another area (0 to 0) keeps the layer and
        // its markers. A null item gives LAYER_NONE and no swap.
        val oldLayer = getLayerFromZone(mCurrentZone)
        val newLayer = getLayerFromZone(item)

        // Main zone
        mCurrentZone = item
        mCurrentZone?.let { zone ->
            mSpinnerAdapter?.setSelectedZone(zone)
            mFakeSpinnerTitle?.text = zone.displayTitle
        }

        // With no map yet, only the title and the list selection change.
        if (mMapBoxMap == null) return

        // Change the layer only when needed
        if (newLayer != LAYER_NONE && newLayer != oldLayer) {
            // Every annotation the manager holds is deleted before the layer swap.
            pointAnnotationManager?.let { it.delete(it.annotations) }

            mMapBoxMap?.let { map ->
                when (newLayer) {
                    LAYER_GARDEN_FLOOR -> MapHelper.showGardenLevel(this, map, mapView)
                    LAYER_FIRST_FLOOR -> MapHelper.showFirstFloor(this, map, mapView)
                    LAYER_MAPBOX -> MapHelper.showOutdoor(this, map, mapView)
                }
            }
        }

        mCurrentZone = item

        mCurrentZone?.let { zone ->
            mSpinnerAdapter?.setSelectedZone(zone)
            mFakeSpinnerTitle?.text = zone.displayTitle
        }

        // Outdoor rows show the location button and, when fine location is granted, the user
        // location. The garden and first floor rows hide both.
        if (mMapBoxMap != null && mCurrentZone != null) {
            // Toggle GPS marker for 1st floor and Garden
            if (!mCurrentZone!!.hasSubZoneTitle() || (mCurrentZone?.displayTitle != getString(R.string.search_castle_garden) && mCurrentZone?.displayTitle != getString(
                    R.string.search_castle_first_floor
                ))
            ) {
                mMyLocation!!.visibility = View.VISIBLE
                if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mMapBoxMap?.let { map ->
                        MapHelper.setLocationEnabled(map, true, mapView)
                    }
                }
            } else {
                mMyLocation!!.visibility = View.GONE
                if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mMapBoxMap?.let { map ->
                        MapHelper.setLocationEnabled(map, false, mapView)
                    }
                }
            }
        }
    }

    private fun hideTuto() {
        // Only a visible tutorial is dismissed. The shown flag is saved at once, then the overlay
        // fades out over 500 ms and is removed from the layout.
        if (mLayoutTuto!!.visibility == View.VISIBLE) {
            AccessibilityPrefs.setSearchTutoShown(this, true) // Hint already shown once
            ViewCompat.animate(mLayoutTuto!!)
                .alpha(0f)
                .setDuration((500).toLong())
                .setInterpolator(InterpolatorProvider.getInterpolator())
                .setListener(object : ViewPropertyAnimatorListener {
                    override fun onAnimationEnd(view: View) {
                        mLayoutTuto!!.visibility = View.GONE
                    }

                    override fun onAnimationStart(view: View) {}
                    override fun onAnimationCancel(view: View) {}
                }).start()
        }
    }

    // Search button click
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search opens with the current zone row, and filter opens with the current category ids.
        if (item.itemId == R.id.search) {
            Navigator.openSearch(
                this,
                mCurrentZone
            )
            return true
        }
        if (item.itemId == R.id.filter) {
            Navigator.openFilter(
                this,
                mCategoriesId
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Back button
    override fun onBackPressed() {
        // Back first closes an open zone list. Only when the list is closed does it record the
        // search close and leave.
        if (mFakeSpinnerList!!.visibility == View.VISIBLE) {
            animateToggleZone()
            return
        }

        AccessibilityPrefs.onSearchClosed(this)
        super.onBackPressed()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView = findViewById(R.id.map)

        askForGeoloc()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search_drawer_activity, menu)
        return true
    }

    protected override fun onDestroy() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
        }
        super.onDestroy()
    }

    /**
     * Opens the station detail for the tapped place, together with the route found for it.
     */
    override fun onLayoutMarkerClick(place: APIPlace) {
        val route = RealmRepository.findRouteByStation(place)
        Navigator.openStationDetail(
            this,
            route,
            place
        )
    }

    // Handle permission approve
    protected override fun onBackgroundLocationRequest(accepted: Boolean) {
        // On grant, a new GeofenceManager is created and given the stored geofence list.
        if (accepted) {
            mGeofencingManager = GeofenceManager(this)
            val geofencesList = RealmRepository.geofences
            mGeofencingManager?.replaceGeofences(geofencesList)
        }
    }

    /**
     * On grant, location updates start. On refusal, the user is marked as not nearby and the
     * unknown-location message shows.
     */
    protected override fun onBasicLocationRequest(accepted: Boolean) {
        if (accepted) {
            locationUpdater?.start()
        } else {
            Analytics.setUserNearby(
                applicationContext,
                false
            )
            MapHelper.showLocationUnknownMessage(this)
        }
    }

    /**
     * Location updates follow the activity: they pause here and resume in onResume.
     */
    protected override fun onPause() {
        super.onPause()
        locationUpdater?.pause()
    }

    protected override fun onResume() {
        super.onResume()
        locationUpdater?.resume()
    }

    /**
     * Detaches poiCallback so that a pending query does not redraw markers while the activity is
     * stopped.
     */
    override fun onStop() {
        super.onStop()
        if (mPois != null) {
            mPois!!.removeChangeListener(poiCallback)
        }
    }

    companion object {
        // Castle ID
        private const val CASTLE_ZONE_ID = 4

        /**
         * Map layers, as returned by getLayerFromZone.
         */
        private const val LAYER_NONE = -1 // No layer change
        private const val LAYER_MAPBOX = 0 // Simple outdoor
        private const val LAYER_GARDEN_FLOOR = 1 // Garden level
        private const val LAYER_FIRST_FLOOR = 2 // 1st floor
    }
}
