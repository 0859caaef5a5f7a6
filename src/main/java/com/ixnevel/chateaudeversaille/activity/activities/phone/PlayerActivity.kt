/*
 * Runs the audio-guide player screen for one route, with the current station's details, a seek
 * bar, transport buttons, a track list in a bottom sheet and a map of the route's stations.
 * onCreate reads the route and starting place from intent extras, and initViews wires the views
 * and starts loading the map style. When the style is loaded, that callback creates the annotation
 * managers, draws the route line and places the station markers. Playback commands go through the
 * inherited transport controls, and metadata, progress and state callbacks bring mPOI and the
 * widgets back in line. Each path that changes station runs the same steps in order: adapter
 * setPlace, fillData, then addPOIMarker.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import app.adapters.PlayerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import com.batch.android.Batch
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseControllerActivity
import com.ixnevel.chateaudeversaille.activity.adapters.player.PlayerItemView
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import app.data.RealmRepository
import events.PlaybackProgress
import geofence.GeofenceManager
import app.location.LocationUpdater
import org.greenrobot.eventbus.Subscribe
import app.map.MapHelper
import app.map.PolylineDrawTask
import app.storage.AccessibilityPrefs
import app.storage.Navigator
import storage.PreferenceUtils
import app.imageloader.DateFormatUtils
import app.imageloader.DeviceInfo
import app.imageloader.FontUtils
import app.imageloader.ImageLoader
import java.util.ArrayList

/**
 * Kept open so that subclasses can replace openTranscript and openNumberPad. It implements the
 * click, track-item and seek bar listener interfaces so that each widget can use the activity
 * itself as its listener.
 */
open class PlayerActivity : BaseControllerActivity(), View.OnClickListener,
    PlayerItemView.PlayerItemListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onCreate after super.onCreate, which inflates the layout; onMapReady reads it to
     * reach the annotations plugin.
     */
    private var mapView: MapView? = null

    /**
     * Stays null when the layout has no bottom_sheet view, so each use of it is guarded.
     */
    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var mSeekBar: SeekBar? = null
    private var mThumbnail: ImageView? = null
    private var mTitle: TextView? = null
    private var mSubtitle: TextView? = null
    private var mDuration: TextView? = null
    private var mTrackOrder: TextView? = null
    private var mBottomSheet: View? = null
    /**
     * Lateinit views are assigned in initViews, so they can't be touched before the base class
     * calls it.
     */
    private lateinit var mTrackNumber: View
    protected lateinit var mTrackList: ImageView

    private lateinit var mPrevious: View
    private lateinit var mPlayPause: ImageView
    private lateinit var mNext: View

    /**
     * The station currently shown; it can differ from the application-wide currentPlace until a
     * metadata callback or playPOI brings them back in line.
     */
    protected var mPOI: APIPlace? = null
    /**
     * The route being played, taken from the intent; a null route turns off subtitle, track order,
     * markers and polyline.
     */
    protected var mPath: APIRoute? = null

    protected lateinit var mAdapter: PlayerAdapter
    protected lateinit var mRecyclerView: RecyclerView

    private var mMapBoxMap: MapboxMap? = null
    private var pointAnnotationManager: PointAnnotationManager? = null
    private var lineManager: PolylineAnnotationManager? = null

    /**
     * Kept in step with mListPlaces: the symbol at index i is the marker for the place at index i,
     * which is how a marker click is turned back into a place.
     */
    private val mListSymbols: MutableList<PointAnnotation> = ArrayList()
    private val mListPlaces: MutableList<APIPlace> = ArrayList()
    /**
     * Cleared in onDestroy; nothing in this class adds to it.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private var myLocationButton: View? = null
    /**
     * Last fix from locationUpdater; the my-location button does nothing until one has arrived.
     */
    private var location: Location? = null
    private var locationUpdater: LocationUpdater? = null
    /**
     * Only created once background location permission is granted.
     */
    private var mGeofencingManager: GeofenceManager? = null

    /**
     * Looks up the clicked marker's index and plays the place stored at that index; getOrNull
     * turns an unknown marker (index -1) into a no-op.
     */
    private val onSymbolClick = OnPointAnnotationClickListener {
        val index = mListSymbols.indexOf(it)
        val place = mListPlaces.getOrNull(index)
        if (place != null) {
            if (mTransportControls != null) {
                playPOI(place)
            }
        }

        // Returning true marks the click as handled.
        return@OnPointAnnotationClickListener true
    }


    override fun getLayoutId(): Int = R.layout.activity_player

    /**
     * The title comes from mPath, so this relies on onCreate having read the intent extras before
     * super.onCreate builds the toolbar.
     */
    override fun initToolbar() {
        super.initToolbar()
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.vector_player_down)
            val assets = assets
            // A null route shows an empty title rather than failing.
            val title = mPath?.title ?: ""
            supportActionBar.title = FontUtils.createDefaultFontSpannable(
                assets,
                title
            )
            val toolbar = toolbar
            toolbar?.setTitleTextColor(Color.WHITE)
        }
    }

    /**
     * Order matters here: the adapter, buttons and text views must exist before fillData runs at
     * the end, and the location listener is set before askForGeoloc.
     */
    override fun initViews() {
        mMapBoxMap = findViewById<MapView>(R.id.map).getMapboxMap()
        // Style loading is asynchronous; annotation managers and markers can only be created in
        // onMapReady, after the style is ready.
        mMapBoxMap?.loadStyleUri("asset://mapboxStyle/style.json") {

            onMapReady()
        }

        mSeekBar = findViewById(R.id.seek_bar)
        mSeekBar?.setPadding(0, 0, 0, 0)
        // Both the track and the thumb are tinted with the same gold so that the bar matches the
        // theme.
        mSeekBar?.getProgressDrawable()?.setColorFilter(ContextCompat.getColor(this, R.color.darken_gold), PorterDuff.Mode.SRC_IN)
        mSeekBar?.getThumb()?.setColorFilter(ContextCompat.getColor(this, R.color.darken_gold), PorterDuff.Mode.SRC_IN)
        mSeekBar?.setOnSeekBarChangeListener(this)
        // The seek bar's height is only known after measuring, so the margin is set once in a
        // one-shot pre-draw listener.
        mSeekBar!!.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val viewTreeObserver = this@PlayerActivity.mSeekBar!!.viewTreeObserver
                // Removing the listener first makes the margin change apply once and not on every
                // frame.
                viewTreeObserver.removeOnPreDrawListener(this)
                val height = this@PlayerActivity.mSeekBar!!.measuredHeight

                // Center the seek bar vertically on the top edge of the player controls
                if (!this@PlayerActivity.isTablet()) {
                    val layoutParams: CoordinatorLayout.LayoutParams = (this@PlayerActivity.mSeekBar!!.layoutParams as CoordinatorLayout.LayoutParams)
                    // A bottom margin of control height minus half the bar's height puts the bar's
                    // centre line on the controls' top edge; for example, 168 px controls and a 40
                    // px bar give 148 px. The cast follows the parent layout, a CoordinatorLayout
                    // on phones.
                    layoutParams.setMargins(0, 0, 0, this@PlayerActivity.resources.getDimensionPixelSize(R.dimen.player_control_height) - (height / 2))
                } else {
                    // On tablets the seek bar sits in a FrameLayout, so the other LayoutParams
                    // type is needed for the same margin rule.
                    val layoutParams: FrameLayout.LayoutParams = (this@PlayerActivity.mSeekBar!!.layoutParams as FrameLayout.LayoutParams)
                    layoutParams.setMargins(0, 0, 0, this@PlayerActivity.resources.getDimensionPixelSize(R.dimen.player_control_height) - (height / 2))
                }

                // Returning false cancels the current draw pass, so the bar is next drawn with the
                // new margin in place.
                return false
            }
        })

        mThumbnail = findViewById(R.id.thumbnail)
        mTitle = findViewById(R.id.title)
        mSubtitle = findViewById(R.id.subtitle)
        mDuration = findViewById(R.id.duration)
        mTrackOrder = findViewById(R.id.track_order)
        mBottomSheet = findViewById(R.id.bottom_sheet)
        if (mBottomSheet != null) {
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet!!)
            mBottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                }

                // The track list icon is only switched at the ends of the slide (fully open 1.0,
                // fully closed 0.0) and not at offsets in between.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (slideOffset == 1.0f)
                        mTrackList.setImageResource(R.drawable.vector_player_tracks_list_expand)
                    else if (slideOffset == 0.0f)
                        mTrackList.setImageResource(R.drawable.vector_player_tracks_list_collapse)
                }
            })
        }

        mRecyclerView = findViewById(R.id.recycler_view)
        // A one-column grid, which lays out like a vertical list.
        mRecyclerView.layoutManager = GridLayoutManager(applicationContext, 1)
        // The adapter is given the route and current place; later station changes reach it through
        // setPlace.
        mAdapter = PlayerAdapter(mPath, mPOI)
        mRecyclerView.adapter = mAdapter


        mTrackNumber = findViewById(R.id.track_number)
        mTrackNumber.setOnClickListener(this)
        mPrevious = findViewById(R.id.previous)
        mPrevious.setOnClickListener(this)
        mPlayPause = findViewById(R.id.play_pause)
        mPlayPause.setOnClickListener(this)
        mNext = findViewById(R.id.next)
        mNext.setOnClickListener(this)
        mTrackList = findViewById(R.id.track_list)
        mTrackList.setOnClickListener(this)

        // Tapping the current-track area opens the station swipe screen; see onClick.
        findViewById<View>(R.id.current_track_layout).setOnClickListener(this)

        myLocationButton = findViewById(R.id.my_location)

        val layer = mPath?.mapLayer()
        // The my-location button is hidden for indoor layers (first floor, garden level) and shown
        // for any other layer, including a null route.
        if (layer == APIMapLayer.FIRSTFLOOR || layer == APIMapLayer.GARDENLEVEL) {
            myLocationButton?.visibility = View.GONE
        } else {
            myLocationButton?.visibility = View.VISIBLE
        }

        myLocationButton?.setOnClickListener {
            // Ignored until a location fix has arrived or while the map is missing.
            location?.let {
                mMapBoxMap?.let {
                    val cameraOptions = CameraOptions.Builder()
                        .center(Point.fromLngLat(location!!.longitude, location!!.latitude))
                        .build()
                    it.flyTo(cameraOptions)
                }
            }
        }

        // Runs after all views are bound, since it writes to the title, subtitle, track order and
        // navigation buttons.
        fillData()

        locationUpdater = LocationUpdater(this)
        // Each fix is stored for the my-location button, passed to the user location tracking of
        // the notification SDK, and turns the geoloc-tracking preference on or off according to
        // whether the device is near.
        locationUpdater?.listener = { it: Location ->
            location = it
            Batch.User.trackLocation(it)
            PreferenceUtils.setGeolocTracking(applicationContext, DeviceInfo.isNearUser(it))

        }


        askForGeoloc()
    }

    /**
     * Rebuilds all station markers around the current place and recentres the camera on it;
     * fitPlaces also fits the camera to all markers.
     */
    private fun addPOIMarker(fitPlaces: Boolean) {
        // Needs a route with stations; note that mPOI is also dereferenced, so a current place
        // must be set.
        val place = mPath ?: return
        if (place.stations == null) return
        val point = Point.fromLngLat(mPOI!!.longitude, mPOI!!.latitude)


        mMapBoxMap?.let {
            val cameraOptions = CameraOptions.Builder()
                .center(point)
                .build()
            it.flyTo(cameraOptions)
        }

        // Old markers are deleted and both parallel lists are cleared together so that their
        // indices stay in step.
        pointAnnotationManager?.delete(mListSymbols)
        mListSymbols.clear()
        mListPlaces.clear()


        // The current place is skipped in this loop and added last, with the highlighted flag, so
        // that its marker is created after the others.
        for (station in mPath!!.stations) {
            if (station.id == mPOI!!.id) continue
            val symbol =
                MapHelper.createPlaceAnnotation(
                    this,
                    mMapBoxMap,
                    pointAnnotationManager,
                    station,
                    false
                )
            // A station is only recorded when a symbol was created, which keeps the two lists the
            // same length.
            if (symbol != null) {
                mListPlaces.add(station)
                mListSymbols.add(symbol)
            }
        }
        val poi = mPOI
        if (poi != null) {
            val symbol =
                MapHelper.createPlaceAnnotation(
                    this,
                    mMapBoxMap,
                    pointAnnotationManager,
                    poi,
                    true
                )
            if (symbol != null) {
                mListPlaces.add(poi)
                mListSymbols.add(symbol)
            }
        }
        // flyToPlaces runs after the flyTo above, so when fitPlaces is true the fit over all
        // markers is issued last.
        if (fitPlaces) {
            MapHelper.flyToPlaces(
                mMapBoxMap,
                this,
                mListPlaces
            )
        }
    }

    /**
     * Previous is disabled on the route's first station and next on its last, compared by id; with
     * no place, no route or no stations both are enabled.
     */
    private fun enableNextPreviousButtons() {
        val poi = mPOI
        val path = mPath

        if (poi != null && path != null) {
            if (!path.stations.isEmpty()) {
                val firstStation = path.stations.first()
                val latestStation = path.stations.last()

                if (firstStation != null && firstStation.id == poi.id) {
                    mPrevious.isEnabled = false
                } else {
                    mPrevious.isEnabled = true
                }
                if (latestStation != null && latestStation.id == poi.id) {
                    mNext.isEnabled = false
                } else {
                    mNext.isEnabled = true
                }
            } else {
                mNext.isEnabled = true
                mPrevious.isEnabled = true
            }
        } else {
            mNext.isEnabled = true
            mPrevious.isEnabled = true
        }

    }

    /**
     * Refreshes the header from mPOI and mPath, then updates the navigation buttons.
     */
    private fun fillData() {
        ImageLoader.loadResizedImage(
            this,
            mThumbnail,
            mPOI?.imageURLString ?: "",
            300,
            300
        )
        // A null mPOI shows "null null", because the string template prints nulls.
        mTitle?.text = mPOI?.number.toString() + " " + mPOI?.title
        val path = mPath
        if (path != null) {
            val layer = path.mapLayer()
            if (layer == APIMapLayer.FIRSTFLOOR) {
                mSubtitle?.text = getString(R.string.path_place_first_floor)
            } else if (layer == APIMapLayer.GARDENLEVEL) {
                mSubtitle?.text = getString(R.string.path_place_garden)
            } else {
                mSubtitle?.text = getString(R.string.path_place_outside)
            }
            // Finds the current place's position in the route to show it as "position/total".
            val size = path.stations.size
            if (size > 0) {
                for (i in 0 until size) {
                    val poi = path.stations[i]
                    if (mPOI?.id == poi?.id) {
                        // For example, index 2 in a route of 5 gives "3/5".
                        val placeNumber: String = (i + 1).toString() + "/" + path.stations.size
                        // On the last station the part before the slash is bold: "5/5" becomes
                        // bold over the range 0 to indexOf("/") = 1, so only the first "5".
                        if (i + 1 == path.stations.size) {
                            val spannable = SpannableStringBuilder(placeNumber)
                            spannable.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                placeNumber.indexOf("/"),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            mTrackOrder?.text = spannable
                        } else {
                            mTrackOrder?.text = placeNumber
                        }
                        break
                    }
                }
            }
        }

        enableNextPreviousButtons()
    }

    /**
     * Fills the seek bar, time label, current station and play/pause icon from the media
     * controller on resume, unless the inherited state is none or stopped.
     */
    private fun resumePlayerData() {
        val controller = MediaControllerCompat.getMediaController(this)

        if (controller != null && (state != PlaybackStateCompat.STATE_NONE && state != PlaybackStateCompat.STATE_STOPPED)) {

            val currentPlace = (applicationContext as CastleApplication).currentPlace
            val currentRoute = (applicationContext as CastleApplication).currentRoute

            val currentPosition = controller.playbackState.position
            val metadata = controller.metadata

            // With no metadata the duration is 0, so the bar's max is 0.
            val duration = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L


            // The position and duration are in milliseconds and go straight to the bar's max and
            // progress, so seekTo in onProgressChanged gets milliseconds back.
            mSeekBar?.max = duration.toInt()
            mSeekBar?.progress = currentPosition.toInt()
            val s = DateFormatUtils.formatMinutesSeconds(currentPosition).toString() + '/' + DateFormatUtils.formatMinutesSeconds(duration)
            mDuration?.text = s

            // Lets the metadata handler move mPOI to the station that is actually playing.
            onMetadataChanged(controller.metadata)

            val playbackState = controller.playbackState.state
            if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                mPlayPause.setImageResource(R.drawable.vector_player_play)
            } else {
                mPlayPause.setImageResource(R.drawable.vector_player_pause)
            }
        }
    }

    /**
     * The extras must be read before super.onCreate, because the base class inflates the views and
     * calls initToolbar and initViews, which read mPOI and mPath.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent != null) {
            if (intent.hasExtra(APIPlace.TAG)) mPOI = intent.getParcelableExtra(APIPlace.TAG)
            if (intent.hasExtra(APIRoute.TAG)) mPath = intent.getParcelableExtra(APIRoute.TAG)
        }
        // In accessibility mode the transcript opens at once, on top of the player.
        if (AccessibilityPrefs.isEnabled(this)) {
            openTranscript()
        }
        super.onCreate(savedInstanceState)
        mapView = findViewById(R.id.map)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_player_activity, menu)
        return true
    }

    /**
     * Home closes with the shared-element exit transition; the transcript item opens the
     * transcript; anything else goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var returnValue = true
        when (item.itemId) {
            android.R.id.home -> supportFinishAfterTransition()
            R.id.transcript -> openTranscript()
            else -> returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }

    override fun onDestroy() {
        mCompositeDisposable.clear()
        pointAnnotationManager?.onDestroy()
        super.onDestroy()
    }

    /**
     * The event-bus progress update; it mirrors the seek bar code in resumePlayerData but takes
     * its values from the event, and a null event is ignored.
     */
    @Subscribe
    override fun receiveControllerProgress(progress: PlaybackProgress?) {
        super.receiveControllerProgress(progress)
        if (mSeekBar != null) {
            if (progress == null) {
                return
            }
            val position = progress.position
            val duration = progress.duration

            // Setting max before progress keeps the progress from being clamped to an old, smaller
            // max.
            mSeekBar!!.max = duration.toInt()
            mSeekBar!!.progress = position.toInt()
            val s = DateFormatUtils.formatMinutesSeconds(position).toString() + '/' + DateFormatUtils.formatMinutesSeconds(duration)
            mDuration!!.text = s
        }
    }

    override fun onStart() {
        super.onStart()
        startBrowser()
    }

    /**
     * Runs once the style is loaded: it creates the annotation managers, adds the indoor layers,
     * shows the route's layer, draws the route line and places the markers.
     */
    private fun onMapReady() {

        mMapBoxMap?.getStyle() {

            val map = mMapBoxMap
            map?.let {
                val annotationPlugin = mapView?.annotations
                // The polyline manager is created for the named layer id given in
                // AnnotationConfig; the route line is drawn with it.
                lineManager = annotationPlugin?.createPolylineAnnotationManager(AnnotationConfig("mapbox-location-accuracy-layer"))
                pointAnnotationManager = annotationPlugin?.createPointAnnotationManager()
                // Overlap is allowed so that close stations keep all their markers visible instead
                // of the map hiding some.
                pointAnnotationManager?.iconAllowOverlap = true

                pointAnnotationManager?.addClickListener(onSymbolClick)

                // The indoor layers are added and the outdoor view shown first; the route's layer
                // below then picks the floor to show.
                MapHelper.addIndoorLayers(map)
                MapHelper.showOutdoor(this, map, mapView)

                // mPath is dereferenced here, so this callback needs a route.
                val layer = mPath!!.mapLayer()
                if (layer == APIMapLayer.FIRSTFLOOR) {
                    MapHelper.showFirstFloor(
                        this,
                        map,
                        mapView
                    )
                    // Indoor layers use zoom 0 around versaillesCenter, while the outdoor branch
                    // uses zoom 14; the zoom that suits each layer's coordinate scale.
                    val cameraOptions = CameraOptions.Builder()
                        .center(MapHelper.versaillesCenter)
                        .zoom(0.0)
                        .build()
                    map.easeTo(cameraOptions)
                } else if (layer == APIMapLayer.GARDENLEVEL) {
                    MapHelper.showGardenLevel(
                        this,
                        map,
                        mapView
                    )
                    val cameraOptions = CameraOptions.Builder()
                        .center(MapHelper.versaillesCenter)
                        .zoom(0.0)
                        .build()
                    map.easeTo(cameraOptions)
                } else {
                    MapHelper.showOutdoor(this, map, mapView)
                    val cameraOptions = CameraOptions.Builder()
                        .center(MapHelper.versaillesCenter)
                        .zoom(14.0)
                        .build()
                    map.easeTo(cameraOptions)
                }
            }

            val path = mPath
            if (path != null) {
                val rawPolyline = path.rawPolyline
                // The route line is drawn only when the encoded polyline is non-empty, by a task
                // that adds it to lineManager.
                if (rawPolyline != null && rawPolyline.isNotEmpty()) {
                    PolylineDrawTask(rawPolyline, mMapBoxMap, lineManager).execute()
                }
            }
            // fitPlaces is true only here, on first load; later station changes just recentre.
            addPOIMarker(fitPlaces = true)
        }
    }

    /**
     * The location updater pauses and resumes with the activity; the player widgets are refreshed
     * since playback went on in the background.
     */
    override fun onResume() {
        super.onResume()
        locationUpdater?.resume()

        resumePlayerData()
    }

    override fun onPause() {
        super.onPause()
        locationUpdater?.pause()
    }

    /**
     * Only paused and playing change the icon; other states leave it as it is, which is why
     * SwitchIntDef is suppressed.
     */
    @SuppressLint("SwitchIntDef")
    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {

        when (state.state) {

            PlaybackStateCompat.STATE_PAUSED -> mPlayPause.setImageResource(R.drawable.vector_player_pause)

            PlaybackStateCompat.STATE_PLAYING -> mPlayPause.setImageResource(R.drawable.vector_player_play)
        }
    }

    /**
     * Maps the playing media to a station by index: the position of its media id in the
     * application's metadataList is used as an index into mPath.stations, so the two lists must
     * share the same order.
     */
    override fun onMetadataChanged(compat: MediaMetadataCompat?) {
        var currentMetaDataIndex = -1
        for ((index, metaData) in (applicationContext as CastleApplication).metadataList.withIndex()) {

            if (metaData.description.mediaId == compat?.description?.mediaId) {
                currentMetaDataIndex = index
                break
            }

        }

        var path = mPath ?: return
        // A media id that isn't found (-1) or an index beyond the route's stations changes
        // nothing.
        if (currentMetaDataIndex < 0 || currentMetaDataIndex >= path.stations.size) return
        val poi = path.stations[currentMetaDataIndex]

        // Same station id means nothing to redraw, so repeated metadata callbacks are cheap.
        if (mPOI?.id != poi?.id) {
            mPOI = poi
            mAdapter.setPlace(poi)
            fillData()
            addPOIMarker(fitPlaces = false)

        }

    }

    /**
     * Same seek bar setup as resumePlayerData, run when the controller connects; the play/pause
     * icon is set whatever the state, including none or stopped.
     */
    override fun onMediaControllerConnected() {
        val controller = MediaControllerCompat.getMediaController(this)

        if (controller != null && (state != PlaybackStateCompat.STATE_NONE && state != PlaybackStateCompat.STATE_STOPPED)) {

            val currentPlace = (applicationContext as CastleApplication).currentPlace
            val currentRoute = (applicationContext as CastleApplication).currentRoute

            val currentPosition = controller.playbackState.position
            val metadata = controller.metadata

            val duration = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L


            mSeekBar?.max = duration.toInt()
            mSeekBar?.progress = currentPosition.toInt()
            val s = DateFormatUtils.formatMinutesSeconds(currentPosition).toString() + '/' + DateFormatUtils.formatMinutesSeconds(duration)
            mDuration?.text = s

            // A change of track made while no controller was connected (e.g. from the number pad)
            // is only seen here.
            onMetadataChanged(metadata)
        }

        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            mPlayPause.setImageResource(R.drawable.vector_player_play)
        } else {
            mPlayPause.setImageResource(R.drawable.vector_player_pause)
        }
    }

    /**
     * Back first collapses an open bottom sheet and only closes the screen when it is already
     * collapsed.
     */
    override fun onBackPressed() {
        if (mBottomSheetBehavior != null) {
            val state = mBottomSheetBehavior!!.state
            if (state != BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * In accessibility mode previous and next walk the route's station list and open the
     * transcript without touching playback; otherwise they go through the transport controls.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.previous -> {
                if (AccessibilityPrefs.isEnabled(this)) {

                    val currentPlace = (applicationContext as CastleApplication).currentPlace
                    val path = mPath
                    if (currentPlace != null && path != null && !path.stations.isEmpty()) {
                        // Position of the application's current place in the route, or -1 if it
                        // isn't there.
                        val index = path.stations.indexOfFirst { it.id == currentPlace.id }
                        // Index 0 or -1 means there is no previous station, so nothing happens.
                        if (index > 0) {
                            val poi = path.stations[index - 1]
                            (applicationContext as CastleApplication).currentPlace = poi
                            if (mPOI?.id != poi?.id) {
                                mPOI = poi
                                mAdapter.setPlace(poi)
                                fillData()
                                addPOIMarker(false)
                            }
                            openTranscript()
                        }
                    }
                } else {
                    if (mTransportControls != null) {
                        val currentPOI = (applicationContext as CastleApplication).currentPlace
                        // The play event is sent for the place being left before the controls
                        // skip.
                        if (currentPOI != null) sendPlayEvent(currentPOI)
                        mTransportControls?.skipToPrevious()
                        // play follows the skip so that playback starts even if it was paused.
                        mTransportControls?.play()
                    }
                }
            }
            R.id.next -> {
                if (AccessibilityPrefs.isEnabled(this)) {

                    val currentPlace = (applicationContext as CastleApplication).currentPlace
                    val path = mPath
                    if (currentPlace != null && path != null && !path.stations.isEmpty()) {
                        val index = path.stations.indexOfFirst { it.id == currentPlace.id }
                        // If the current place isn't on the route, indexOfFirst gives -1 and this
                        // test picks stations[0].
                        if (index < path.stations.size - 1) {
                            val poi = path.stations[index + 1]
                            (applicationContext as CastleApplication).currentPlace = poi
                            if (mPOI?.id != poi?.id) {
                                mPOI = poi
                                mAdapter.setPlace(poi)
                                fillData()
                                addPOIMarker(false)
                            }
                            openTranscript()
                        }
                    }
                } else {
                    if (mTransportControls != null) {
                        val currentPOI = (applicationContext as CastleApplication).currentPlace
                        if (currentPOI != null) sendPlayEvent(currentPOI)
                        mTransportControls?.skipToNext()
                        mTransportControls?.play()
                    }
                }
            }
            R.id.track_list -> {
                if (mBottomSheetBehavior != null) {
                    setBottomSheetCallback(mBottomSheetBehavior!!.state)
                }
            }
            R.id.play_pause -> {
                if (mTransportControls != null) {
                    // Only toggles between playing and paused; in any other inherited state the
                    // tap does nothing.
                    if (state == PlaybackStateCompat.STATE_PLAYING) mTransportControls?.pause() else if (state == PlaybackStateCompat.STATE_PAUSED) mTransportControls?.play()
                }
            }
            // Tablets use the activity of the same name in the tablet package; both need a route
            // and a current place.
            R.id.current_track_layout -> {
                if (isTablet()) {
                    com.ixnevel.chateaudeversaille.activity.activities.tablet.SwipeStationActivity.start(
                        this,
                        mPath!!,
                        mPOI!!
                    )
                } else {
                    SwipeStationActivity.start(this, mPath!!, mPOI!!)
                }
            }
            R.id.track_number -> openNumberPad()
        }
    }

    /**
     * Toggles the sheet: collapsed becomes expanded, and any other state, including dragging or
     * settling, becomes collapsed, with the icon set to match.
     */
    private fun setBottomSheetCallback(state: Int) {
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
            mTrackList.setImageResource(R.drawable.vector_player_tracks_list_expand)
        } else {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            mTrackList.setImageResource(R.drawable.vector_player_tracks_list_collapse)
        }
    }

    /**
     * Track list taps play the chosen station, and do nothing when the transport controls aren't
     * available.
     */
    override fun onPlayerItemClick(poi: APIPlace) {
        if (mTransportControls != null) playPOI(poi)
    }

    /**
     * Only drags by the user seek; changes made in code by the progress updates are skipped, so
     * they don't seek back into the player.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (mTransportControls != null) {
                mTransportControls?.seekTo(progress.toLong())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Opens the transcript of mPOI; subclasses may override it.
     */
    protected open fun openTranscript() {
        Navigator.openPlaceTranscript(this, mPOI)
    }

    protected open fun openNumberPad() {
        Navigator.openStationNumber(this, NUMBER_REQUEST_CODE)
    }

    /**
     * Handles the number pad result: the entered string is read as a station number and the first
     * station on the route with that number is played.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NUMBER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("extra_string")) {
                    val dataNumber = data.getStringExtra("extra_string")
                    // The string is parsed with toInt, so the pad has to return digits only.
                    val number = dataNumber?.toInt()
                    for (poi1 in mPath!!.stations) {
                        if (number != null && poi1.number == number) {
                            playPOI(poi1)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * With basic permission, location updates start; without it, geoloc tracking is turned off and
     * a location-unknown message is shown.
     */
    override fun onBasicLocationRequest(hasPermission: Boolean) {

        if (hasPermission) {
            locationUpdater?.start()
        } else {
            PreferenceUtils.setGeolocTracking(applicationContext, false)

            MapHelper.showLocationUnknownMessage(this)
        }
    }

    /**
     * Background permission lets the geofence manager register the stored geofences in place of
     * any it already holds.
     */
    override fun onBackgroundLocationRequest(hasPermission: Boolean) {

        if (hasPermission) {
            mGeofencingManager = GeofenceManager(this)

            val geofences = RealmRepository.geofences

            mGeofencingManager?.replaceGeofences(geofences)
        }
    }

    /**
     * Makes poi the current place everywhere: it sends the play event for the place being left,
     * sets the application's current place, starts audio unless accessibility mode is on, and
     * refreshes the screen when the station changes.
     */
    protected fun playPOI(poi: APIPlace) {
        val currentPOI = (applicationContext as CastleApplication).currentPlace
        if (currentPOI != null) sendPlayEvent(currentPOI)

        (applicationContext as CastleApplication).currentPlace = poi

        if (mTransportControls != null && !AccessibilityPrefs.isEnabled(this)) {
            // The start time is stored under "play_started_at" just before playback is requested.
            PreferenceUtils.recordTimestamp(this, System.currentTimeMillis(), "play_started_at")
            mTransportControls?.playFromMediaId(poi.id.toString(), null)
        }

        // mPOI must be non-null here; when the id is the same, only the navigation buttons are
        // refreshed.
        if (mPOI!!.id != poi.id) {
            mPOI = poi

            if (AccessibilityPrefs.isEnabled(this)) {
                openTranscript()
            }
            mAdapter.setPlace(poi)
            fillData()
            addPOIMarker(fitPlaces = false)
        }

        // Runs on both paths, so the buttons are refreshed even when poi is already shown.
        enableNextPreviousButtons()
    }

    companion object {
        /**
         * Request code passed to the number pad and checked in onActivityResult.
         */
        const val NUMBER_REQUEST_CODE = 69
    }
}
