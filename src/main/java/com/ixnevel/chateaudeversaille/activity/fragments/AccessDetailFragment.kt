/*
 * Shows one access entry as a Mapbox map with its group's places drawn as point markers, under a
 * bottom sheet whose list is filled by AccessDetailAdapter. The access comes from the fragment
 * arguments or from populateRecyclerView. That method stores it, reports stats, redraws the
 * markers through addPOIs and sets the adapter. Map setup waits for the style to load; onMapReady
 * then creates the annotation manager, wires marker taps and calls addPOIs again. The sheet's
 * position drives the map height through setMapPaddingBottom, and its state changes toggle the
 * overlay, the buttons and the selected marker, while header buttons build direction links from
 * the device location or the map centre.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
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
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseActivity
import com.ixnevel.chateaudeversaille.activity.adapters.access.detail.ADHeaderView
import com.ixnevel.chateaudeversaille.activity.adapters.access.detail.ADLinkView
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccessLink
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation
import app.adapters.AccessDetailAdapter
import app.identity.StatsReporter
import app.imageloader.FadeAnimations
import app.imageloader.MapPlaceUtils
import app.imageloader.PermissionUtils
import app.imageloader.PlayServicesUtils
import app.map.MapHelper
import app.storage.Analytics
import app.storage.Navigator
import app.location.LocationUpdater
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

/**
 * Implements ADLinkView.LinkClickListener, so a link view given this fragment opens the link's URL
 * through onAccessUrlClick.
 */
class AccessDetailFragment : BaseFragment(), ADLinkView.LinkClickListener {

    /**
     * Latest device fix, written by the listener attached in onActivityCreated; stays null until a
     * fix arrives or when location permission is missing, and while null the my-location button
     * does nothing.
     */
    private var mLocation: Location? = null
    /**
     * Access being shown; set from the arguments in onViewCreated or by populateRecyclerView, and
     * reported to StatsReporter again on every onStop.
     */
    private var mAPIAccess: APIAccess? = null
    /**
     * Group of the current access; its places are the markers addPOIs draws, and a null group
     * means no markers.
     */
    private var mAPIGroup: APIGroup? = null
    private var mRecyclerView: RecyclerView? = null
    private var mapLayout: RelativeLayout? = null
    var mLayoutPOIInformation: LayoutMarkerInformation? = null
    /**
     * Created in initViews from the RecyclerView; onBackPressed, bottomSheetState and the view
     * click listeners dereference it with !!, so they assume initViews has run.
     */
    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var mTransparentLayer: View? = null
    private var mMyLocation: View? = null
    private var mClose: View? = null
    private var locationUpdater: LocationUpdater? = null
    private var mAdapter: AccessDetailAdapter? = null

    var mMapBoxMap: MapboxMap? = null
    private var mapView: MapView? = null
    var pointAnnotationManager: PointAnnotationManager? = null
    /**
     * Display height in pixels read in initViews; stays 0 when no activity or window manager was
     * available.
     */
    private var screenHeight = 0
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * mListSymbols and mListPlaces are parallel: the annotation at index i was drawn for the place
     * at index i, because addPOIs appends both together and skips places that get no annotation.
     * mLastMarkerIndex indexes both lists.
     */
    var mListSymbols: MutableList<PointAnnotation> = ArrayList()
    var mListPlaces: MutableList<APIPlace> = ArrayList()
    var mLastMarkerIndex = -1 // POI index of the last displayed marker


    /**
     * Marker tap handler. It first resets the previously selected marker, then either clears the
     * selection when the same marker is tapped again or highlights the tapped one and shows its
     * place. Example: marker 2 selected and marker 2 tapped gives a reset and index -1; marker 5
     * tapped instead resets marker 2, highlights marker 5 and sets index 5.
     */
    private val onSymbolClick = OnPointAnnotationClickListener { pointAnnotation ->

        // If a marker was previously displayed, it must be reset to normal state
        if (mLastMarkerIndex >= 0) {

            // getOrNull returns null for an index outside the list, so the reset is skipped
            // instead of throwing.
            val lastAnnotation = mListSymbols.getOrNull(mLastMarkerIndex)
            val lastPlace = mListPlaces.getOrNull(mLastMarkerIndex)
            if (lastPlace != null && lastAnnotation != null) {
                MapHelper.updatePlaceAnnotation(
                    context,
                    mMapBoxMap,
                    pointAnnotationManager,
                    lastAnnotation,
                    lastPlace,
                    false
                )
                // Hidden here as well, so tapping another marker hides the panel and then shows it
                // again with the new place.
                MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
            }
        }
        // indexOf gives -1 for an annotation not held in mListSymbols, and then neither branch
        // below runs.
        val index = mListSymbols.indexOf(pointAnnotation)

        // Shall be deselected
        if (index == mLastMarkerIndex) {
            mLastMarkerIndex = -1
            MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
        } else if (index != -1) {

            // After having updated the last clicked POI, let's update the selected POI
            mLastMarkerIndex = index
            val selectedAnnotation = mListSymbols.getOrNull(mLastMarkerIndex)
            val selectedPlace = mListPlaces.getOrNull(mLastMarkerIndex)
            if (selectedPlace != null && selectedAnnotation != null) {
                MapHelper.updatePlaceAnnotation(
                    context,
                    mMapBoxMap,
                    pointAnnotationManager,
                    selectedAnnotation,
                    selectedPlace,
                    true
                )
                MapPlaceUtils.showMarkerInformation(mLayoutPOIInformation!!, selectedPlace)
            }
        }
        // Returning true marks the tap as handled by this listener.
        true
    }


    /**
     * Add place of interests symbols
     */
    private fun addPOIs() {
        // Rebuilds every marker from mAPIGroup and moves the camera to them. Old annotations are
        // deleted and both lists and the selection cleared first, so repeated calls from
        // populateRecyclerView and from the style callback never duplicate markers. With a null
        // group, or a group whose places list is null, the map is left without markers and the
        // camera is not moved.
        if (mMapBoxMap == null) {
            return
        }

        // Update symbols
        val boundsBuilder = CameraBoundsOptions.Builder()
        var initializedInnerBounds = false
        pointAnnotationManager?.delete(mListSymbols)
        mListSymbols.clear()
        mListPlaces.clear()
        mLastMarkerIndex = -1
        if (mAPIGroup != null) {
            val places = mAPIGroup?.places
            if (places == null) {
                return
            }
            var bounds: CoordinateBounds? = null
            for (place in places) {
                // A place for which createStatusAnnotation yields null is skipped entirely: no
                // marker, no entry in either list and no part in the bounds or the count below.
                val symbol = MapHelper.createStatusAnnotation(
                    context,
                    mMapBoxMap,
                    pointAnnotationManager,
                    place,
                    false
                ) ?: continue
                mListSymbols.add(symbol)
                mListPlaces.add(place)
                if (!initializedInnerBounds) {
                    // Starts as a zero-size box at the first point, and extend widens it for each
                    // later point. Example: points (1, 1) then (3, 2) as longitude, latitude give
                    // a box from (1, 1) to (3, 2).
                    bounds = CoordinateBounds(symbol.point, symbol.point)
                    initializedInnerBounds = true
                } else if (bounds !=null){
                    bounds = bounds.extend(symbol.point)
                }
            }
            // bounds is still null when no place got a marker, but it is only read back in the
            // branch for two or more places, where it has always been set.
            val cameraOptions: CameraBoundsOptions = boundsBuilder.bounds(bounds).build()

            // Ensure there are two or more points to show
            val mapboxMap = mMapBoxMap
            if (mListPlaces.size > 1) {
                // 70 dp converted to pixels and applied on every side; at density 2.0 this is 140
                // px.
                val padding = 70 * resources.displayMetrics.density
                if (mapboxMap == null) {
                    return
                }

                val newCameraPosition =
                    mapboxMap.cameraForCoordinateBounds(cameraOptions.getBounds()!!, EdgeInsets(padding.toDouble(), padding.toDouble(), padding.toDouble(), padding.toDouble()))
                mapboxMap.flyTo(newCameraPosition)
            } else if (mListPlaces.size == 1) {

                // Center on the place
                if (mapboxMap == null) {
                    return
                }

                // Only the centre is set, so the current zoom is kept. With zero places the camera
                // stays where it is.
                val position = CameraOptions.Builder()
                    .center(Point.fromLngLat(mListPlaces[0].longitude, mListPlaces
                    [0].latitude))
                    .build()
                mapboxMap.flyTo(position)
            }
        }
    }

    /**
     * Precondition: link must be non-null; its urlString is handed to Navigator together with the
     * hosting activity.
     */
    override fun onAccessUrlClick(link: APIAccessLink?) {
        Navigator.openWebUrl(activity, link!!.urlString)
    }

    /**
     * Header button actions. Both require fine location permission; without it a message is shown
     * and nothing is launched.
     */
    private val mButtonsCallback: ADHeaderView.HeaderCallback = object : ADHeaderView.HeaderCallback {
        override fun onCityMapperClick() {
            if (!PermissionUtils.hasPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) { // Location permission not granted
                MapHelper.showLocationUnknownMessage(activity!!)
                return
            }

            // Request the current location if Google Play services are available
            if (PlayServicesUtils.isGooglePlayServicesAvailable(activity)) {
                // The link is built and started inside the callback, so nothing opens until a
                // location is delivered, and nothing at all while locationUpdater is null.
                // Coordinates are formatted with five decimals in the default locale and commas
                // are then replaced, so a locale with a comma decimal separator, which would print
                // 48,80489, still puts 48.80489 in the link.
                locationUpdater?.requestLocation{ location: Location ->
                    val cityMapper = getString(
                        R.string.city_mapper,  // From
                        java.lang.String.format(Locale.getDefault(), "%.5f", location.latitude).replace(",", "."), java.lang.String.format(
                            Locale.getDefault(), "%.5f", location.longitude
                        ).replace(",", "."),  // To
                        java.lang.String.format(
                            Locale.getDefault(), "%.5f",
                            MapHelper.getMapCenter().latitude()
                        ).replace(",", "."), java.lang.String.format(
                            Locale.getDefault(), "%.5f", MapHelper
                                .getMapCenter().longitude()
                        ).replace(",", ".")
                    )
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(cityMapper))
                    startActivity(intent)
                }
            } else {
                // Without Play services no fix is requested, and the link is filled from
                // MapHelper.getMapCenter() values only.
                val cityMapper = getString(
                    R.string.city_mapper,
                    java.lang.String.format(
                        Locale.getDefault(), "%.5f",
                        MapHelper.getMapCenter().latitude()
                    ).replace(",", "."), java.lang.String.format(
                        Locale.getDefault(), "%.5f", MapHelper
                            .getMapCenter().longitude()
                    ).replace(",", "."),  // To
                    java.lang.String.format(
                        Locale.getDefault(), "%.5f",
                        MapHelper.getMapCenter().latitude()
                    ).replace(",", "."), java.lang.String.format(
                        Locale.getDefault(), "%.5f", MapHelper
                            .getMapCenter().longitude()
                    ).replace(",", ".")
                )
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(cityMapper))
                startActivity(intent)
            }
        }

        override fun onMapsClick() {
            if (!PermissionUtils.hasPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) { // Location permission not granted
                MapHelper.showLocationUnknownMessage(activity!!)
                return
            }

            // Request the current location if Google Play services are available
            if (PlayServicesUtils.isGooglePlayServicesAvailable(activity)) {
                // Same coordinate formatting as the CityMapper link; here the intent is pinned to
                // the Google Maps activity by class name.
                locationUpdater?.requestLocation { location: Location ->
                    val googleMapsLocationText: String = getString(
                        R.string.maps_direction,  // From
                        java.lang.String.format(Locale.getDefault(), "%.5f", location.latitude).replace(",", "."), java.lang.String.format(
                            Locale.getDefault(), "%.5f", location.longitude
                        ).replace(",", "."),  // To
                        java.lang.String.format(
                            Locale.getDefault(), "%.5f",
                            MapHelper.getMapCenter().latitude()
                        ).replace(",", "."), java.lang.String.format(
                            Locale.getDefault(), "%.5f", MapHelper
                                .getMapCenter().longitude()
                        ).replace(",", ".")
                    )
                    val intent: Intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(googleMapsLocationText)
                    )
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                    // resolveActivity returns null when no installed activity matches, for example
                    // without Google Maps, and then nothing is started instead of an
                    // ActivityNotFoundException being thrown.
                    if (intent.resolveActivity(activity!!.packageManager) != null) {
                        startActivity(intent)
                    }
                }
            } else { // GMaps options
                // Kotlin's Double-to-String conversion ignores the locale, so this geo: URI needs
                // no comma replacement; it points at the map centre with no origin.
                val mapIntentUri: Uri = Uri.parse(
                    "geo:" + MapHelper.getMapCenter().latitude() + ","
                            + MapHelper.getMapCenter().longitude()
                )
                val mapIntent: Intent = Intent(Intent.ACTION_VIEW, mapIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(activity!!.packageManager) != null) {
                    startActivity(mapIntent)
                }
            }
        }
    }

    /**
     * Binds the views and the bottom sheet. It must run after onViewCreated has set mMapBoxMap and
     * mAPIAccess, because populateRecyclerView here draws markers and sets the adapter. It also
     * creates locationUpdater, which onActivityCreated then configures.
     */
    private fun initViews(view: View) {

        // RecyclerView
        mRecyclerView = view.findViewById(R.id.recycler_view)
        // A grid with a span count of 1 lays the items out as a single column.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(
            requireActivity().applicationContext, 1
        )
        mRecyclerView!!.layoutManager = mLayoutManager
        populateRecyclerView(mAPIAccess)

        // Details
        mLayoutPOIInformation = view.findViewById(R.id.layout_marker_information)
        // Tapping the overlay hides the sheet completely, whereas the close button only collapses
        // it.
        mTransparentLayer = view.findViewById(R.id.transparent_layer)
        mTransparentLayer!!.setOnClickListener {
            mBottomSheetBehavior!!.setState(
                BottomSheetBehavior.STATE_HIDDEN
            )
        }

        // Buttons
        mMyLocation = view.findViewById(R.id.my_location)
        // Does nothing until a location fix has arrived; on a fix it flies there at zoom 14.
        mMyLocation!!.setOnClickListener {
            if (mLocation != null && mMapBoxMap != null) { // Center the map on the user's location
                val position = CameraOptions.Builder()
                    .center(Point.fromLngLat(mLocation!!.longitude, mLocation!!.latitude))
                    .zoom(14.0)
                    .build()
                mMapBoxMap!!.flyTo(position)
            }
        }
        mClose = view.findViewById(R.id.close)
        mClose!!.setOnClickListener {
            mBottomSheetBehavior!!.setState(
                BottomSheetBehavior.STATE_COLLAPSED
            )
        }
        // If no activity or display is available the metrics keep their defaults and screenHeight
        // becomes 0.
        val displayMetrics = DisplayMetrics()
        val activity = activity
        if (activity != null) {
            val windowManager = activity.windowManager
            if (windowManager != null) {
                val defaultDisplay = windowManager.defaultDisplay
                defaultDisplay?.getMetrics(displayMetrics)
            }
        }
        screenHeight = displayMetrics.heightPixels
        mapLayout = view.findViewById(R.id.map_relative)
        mBottomSheetBehavior = BottomSheetBehavior.from(mRecyclerView!!)
        // The sheet opens half expanded.
        mBottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        // On every layout pass the map is resized to end at the sheet's top edge;
        // setMapPaddingBottom skips unchanged heights, which ends the loop.
        mRecyclerView?.let { recyclerView ->
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                recyclerView.getWindowVisibleDisplayFrame(r)
                setMapPaddingBottom(recyclerView.top)
            }
        }
        mBottomSheetBehavior!!.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // HIDDEN and COLLAPSED swap the overlay against the my-location and close buttons;
            // EXPANDED only resizes the map. Other states, such as half expanded or dragging,
            // change nothing here.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        mTransparentLayer!!.visibility = View.GONE
                        FadeAnimations.fadeInBoth(mMyLocation, mClose)
                        setMapPaddingBottom(bottomSheet.top)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        mTransparentLayer!!.visibility = View.VISIBLE
                        setMapPaddingBottom(bottomSheet.top)
                        // Deselection waits for the fade-out to end and is skipped if the info
                        // panel is not visible at that moment.
                        FadeAnimations.fadeOutBoth(mMyLocation, mClose, object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {}
                            override fun onAnimationEnd(animator: Animator) {

                                // Marker information if shown shall be slided out
                                if (mLayoutPOIInformation!!.visibility == View.VISIBLE
                                    && mLastMarkerIndex >= 0
                                ) {
                                    val lastAnnotation = mListSymbols.getOrNull(mLastMarkerIndex)
                                    val lastPlace = mListPlaces.getOrNull(mLastMarkerIndex)
                                    if (lastPlace != null && lastAnnotation != null) {
                                        MapHelper.updatePlaceAnnotation(
                                            context,
                                            mMapBoxMap,
                                            pointAnnotationManager,
                                            lastAnnotation,
                                            lastPlace,
                                            false
                                        )
                                        MapPlaceUtils.slideOutAndHide(mLayoutPOIInformation!!)
                                    }
                                    // Cleared even when the lists no longer hold that index, so
                                    // the next tap starts from no selection.
                                    mLastMarkerIndex = -1
                                }
                            }

                            override fun onAnimationCancel(animator: Animator) {}
                            override fun onAnimationRepeat(animator: Animator) {}
                        })
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setMapPaddingBottom(bottomSheet.top)
                    }
                }
            }

            // On phones the toolbar moves up with the sheet by -|slideOffset × height|. For
            // example, offset 0.5 on an 800 px sheet moves it up 400 px, and offset 0 puts it
            // back. Skipped on tablets and when the activity is not a BaseActivity.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (this@AccessDetailFragment.activity is BaseActivity) {
                    if ((this@AccessDetailFragment.activity as BaseActivity).toolbar != null
                        && !isTablet
                    ) {
                        (this@AccessDetailFragment.activity as BaseActivity).toolbar?.translationY = -Math.abs(
                            -slideOffset * bottomSheet.height
                        )
                    }
                }
            }
        })
        // Created here, before onActivityCreated, which needs it to attach the location listener.
        locationUpdater = LocationUpdater(requireActivity())
    }

    /* *************************
   *
   *   MAP METHODS
   *
   **************************/
    private fun onMapReady() {
        // Annotation manager, tap handling, outdoor display and the starting camera are set up
        // inside the style callback, and addPOIs then redraws the markers now that the manager
        // exists.
        mMapBoxMap?.getStyle {
            val mapboxMap = mMapBoxMap
            if (mapboxMap != null) {
                // Add the point annotation manager to the map
                pointAnnotationManager = mapView?.annotations?.createPointAnnotationManager()
                pointAnnotationManager?.iconAllowOverlap = true // Every POI is shown
                pointAnnotationManager?.addClickListener(onSymbolClick)


                // context is null once the fragment is detached; only the outdoor display is
                // skipped then.
                if (context != null) {
                    MapHelper.showOutdoor(context!!, mapboxMap, mapView)
                }

                // Do not show the current location in map
                MapHelper.setLocationEnabled(mapboxMap, false, mapView)

                // By default the camera is centered on Versailles
                val position = CameraOptions.Builder()
                    .center(MapHelper.getMapCenter())
                    .zoom(10.0)
                    .build()
                // easeTo animates to the default view; addPOIs below may replace it with a flight
                // to the places.
                mapboxMap.easeTo(position)
            }

            // Populate the symbol Layer
            addPOIs()
        }

        // Enable location tracking if permission granted
        val mapboxMap = mMapBoxMap
        if (mapboxMap !=null) {
            MapHelper.setLocationEnabled(mapboxMap, false, mapView)
            if (PermissionUtils.hasPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                MapHelper.setLocationEnabled(mapboxMap, true, mapView)
            }
        }
    }


    /**
     * Starts location tracking only when permission is held, and the listener just stores each fix
     * in mLocation for the my-location button. Relies on initViews, run earlier from
     * onViewCreated, having created locationUpdater.
     */
    @SuppressLint("MissingPermission")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Keep track of the user's location
        if (PermissionUtils.hasPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            locationUpdater?.listener = { location: Location ->
                mLocation = location
            }
            locationUpdater?.start()
        }
    }



    /**
     * Sets the map container height to screenHeight - (screenHeight - bottom), which equals
     * bottom. With screenHeight 2000 and a sheet top at 1200, the map is 1200 px tall and ends
     * where the sheet begins. Does nothing while mapLayout or its params are missing.
     */
    private  fun setMapPaddingBottom(bottom: Int) {
        val params = if (mapLayout == null) null else mapLayout!!.layoutParams
        // Called from a global layout listener: setting unchanged params would ask for a new
        // layout, and so on without end.
        if (params == null || params.height == screenHeight - (screenHeight - bottom)) return
        if (params != null) {
            params.height = screenHeight - (screenHeight - bottom)
        }
        if (mapLayout != null) {
            mapLayout!!.setLayoutParams(params)
        }
    }

    /**
     * Collapses the sheet on back and never hides or closes anything; needs initViews to have run.
     */
    fun onBackPressed() {
        if (mBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * Only looks up the map view in whatever view the base class returns; a null view leaves
     * mapView null, and then the map is never set up.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        mapView = v?.findViewById(R.id.map)
        return v
    }

    // LIFECYCLE METHODS
    override fun onDestroyView() {
        pointAnnotationManager?.onDestroy()
        // The location updates started in onActivityCreated end with the view.
        locationUpdater?.pause()
        super.onDestroyView()
    }

    /**
     * Each stop clears pending subscriptions while keeping the container usable, and reports the
     * access again.
     */
    override fun onStop() {
        super.onStop()
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
        }
        if (mAPIAccess != null) {
            StatsReporter.getInstance().sendAccess(activity, mAPIAccess!!)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_access_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new container for each view; cleared in onStop.
        mCompositeDisposable = CompositeDisposable()
        // Arguments are read only while no access is held, so an access already set by
        // populateRecyclerView is not replaced. createWithoutAccess stores null under the key,
        // which leaves mAPIAccess and mAPIGroup null.
        if (arguments != null && requireArguments().containsKey("extra_parcelable") && mAPIAccess == null) {
            mAPIAccess = requireArguments().getParcelable("extra_parcelable")
            if (mAPIAccess != null) {
                mAPIGroup = mAPIAccess!!.group
            }
        }

        // The map is set up once its style is loaded
        mMapBoxMap = mapView?.getMapboxMap()
        // The style loads from the app's assets and onMapReady runs in its callback, while
        // initViews below runs straight away.
        mMapBoxMap?.loadStyleUri("asset://mapboxStyle/style.json") {

            onMapReady()
        }
        initViews(view)
    }

    /**
     * Shows an access: reports it, stores a start timestamp, swaps the group, redraws the markers
     * and replaces the adapter. A null access changes nothing. Called from initViews and usable
     * later to switch access, and each call reports stats again.
     */
    fun populateRecyclerView(accessToShow: APIAccess?) {
        if (accessToShow != null) {

            // Stats
            if (activity != null) {
                StatsReporter.getInstance().sendAccess(activity, accessToShow)
                Analytics.saveTimestamp(
                    requireActivity(),
                    System.currentTimeMillis(),
                    "access_started_at"
                )
            }


            // More information layout
            mAPIAccess = accessToShow
            mAPIGroup = mAPIAccess!!.group
            addPOIs()

            // Create the adapter
            mAdapter = AccessDetailAdapter(mAPIAccess!!, mButtonsCallback)
            // Before initViews has bound mRecyclerView the adapter is kept but not attached.
            if (mRecyclerView != null) {
                mRecyclerView!!.adapter = mAdapter
            }
        }
    }

    /**
     * Current sheet state; reading it before initViews has run throws.
     */
    val bottomSheetState: Int
        get() = mBottomSheetBehavior!!.state

    companion object {
        /**
         * Same as createWithAccess(null): the key is present but holds null.
         */
        fun createWithoutAccess(): AccessDetailFragment {
            return createWithAccess(null)
        }

        /**
         * Stores the access as a Parcelable under the key that onViewCreated reads.
         */
        fun createWithAccess(access: APIAccess?): AccessDetailFragment {
            val accessDetailFragment =
                AccessDetailFragment()
            val args = Bundle()
            args.putParcelable("extra_parcelable", access)
            accessDetailFragment.arguments = args
            return accessDetailFragment
        }
    }
}
