/*
 * Shows one route passed in the launching intent: a collapsing header with image and summary
 * labels, then a description, the station list, a map and an optional promo block. The play button
 * drives route audio through the inherited transport controls, sets the application's current
 * place and opens the player. The download button queues the route for offline use through
 * DownloadManager and records it in OfflinePathStore. EventBus events and refreshDownloadView then
 * switch between the download widgets and the play button. mPath is assigned only in initToolbar,
 * and initViews, setupDetailLayout and the click handlers all read it afterwards.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.graphics.Color
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.batch.android.Batch
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity
import com.ixnevel.chateaudeversaille.activity.activities.tablet.SwipeStationActivity as TabletSwipeStationActivity
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.ui.DownloadCircleProgressView
import com.ixnevel.chateaudeversaille.activity.ui.DropCapParagraph
import t2.DownloadManager
import app.download.events.DownloadStart
import app.download.PathId
import app.download.PathProgress
import app.identity.StatsReporter
import app.imageloader.DateFormatUtils
import app.imageloader.DownloadPrompts
import app.imageloader.FontUtils
import app.imageloader.HtmlUtils
import app.imageloader.ImageLoader
import app.imageloader.Languages
import app.imageloader.RoutePlaceLabels
import app.imageloader.SnackbarHelper
import app.imageloader.ToolbarUtils
import app.imageloader.ViewInflater
import app.ui.holders.PromoViewHolder
import app.route.ui.DescriptionViewHolder
import app.route.ui.RouteHeaderViewHolder
import app.route.ui.RouteViewHolder
import welcome.DoNotMissViewHolder
import app.storage.AccessibilityPrefs
import app.storage.Analytics
import app.storage.FavoritesStore
import app.storage.Navigator
import app.storage.OfflinePathStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.ThreadMode

/**
 * Detail screen for a single route; it listens to app bar scrolling to fade the summary block and
 * handles clicks on the play button, the download button and the progress circle.
 */
class PathDetailActivity : BaseMiniControllerUpActivity(),
    AppBarLayout.OnOffsetChangedListener,
    View.OnClickListener {

    /**
     * Route shown on this screen, or null when the intent has no APIRoute.TAG extra; many methods
     * dereference it with !!, so they require it to be set.
     */
    protected var mPath: APIRoute? = null

    private var mTitle: TextView? = null

    private var mSubTitle: TextView? = null

    private var mLevel: TextView? = null

    private var mHour: TextView? = null

    private var mNumberOfStations: TextView? = null

    /**
     * Station list block; it is rebound and refreshed after every favourite change so its
     * favourite markers match the store.
     */
    private var mPathStationListVH: DoNotMissViewHolder? = null

    private var mDetailLayout: LinearLayout? = null

    /**
     * Progress circle, visible while a download task for this route is active; clicking it cancels
     * that task.
     */
    private var mProgress: DownloadCircleProgressView? = null
    /**
     * Map block; the activity lifecycle callbacks are forwarded to it.
     */
    private var mPathDetailMap: RouteViewHolder? = null
    /**
     * Title, subtitle and route facts whose alpha follows the app bar offset.
     */
    private var mLayoutSubtitle: View? = null
    /**
     * Container for the download button and progress circle; it is hidden once the route is
     * downloaded or has no stations.
     */
    private var mDownloadLayout: View? = null
    private var mDownload: View? = null

    protected var mThumbnail: ImageView? = null
    protected var mAppBarLayout: AppBarLayout? = null
    protected var mFAB: FloatingActionButton? = null

    override fun getLayoutId() : Int {
        return R.layout.activity_path_detail
    }

    override fun initToolbar() {
        super.initToolbar()

        // Reads the route only when the extra is present, so mPath stays null otherwise.
        if (intent.extras != null && intent.hasExtra(APIRoute.TAG))
            mPath = intent.getParcelableExtra(APIRoute.TAG)
    }

    override fun initViews() {
        super.initViews()

        mThumbnail = findViewById(R.id.thumbnail)
        // Loads the route image, with an empty URL when there is no route, so the placeholder
        // drawable is shown on error.
        mThumbnail?.let { iv ->
            ImageLoader.loadImageWithError(
                this, iv,
                mPath?.imageURLString ?: "",
                R.drawable.placeholder_poi
            )
        }
        val collapsingToolbar : CollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar)
        collapsingToolbar.title = if (mPath != null) mPath!!.title else ""
        collapsingToolbar.setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(assets))
        collapsingToolbar.setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(assets))
        // The expanded title is made transparent so the large header shows only mTitle in the
        // subtitle block; the title appears once the toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT)

        mAppBarLayout = findViewById(R.id.app_bar)
        mAppBarLayout?.addOnOffsetChangedListener(this)

        // Sets the app bar height to four fifths of the screen height, for example 1920 px becomes
        // 1536 px.
        var maxHeight = resources.displayMetrics.heightPixels
        maxHeight = (maxHeight * 4 / 5).toFloat().toInt()
        (mAppBarLayout?.layoutParams as CoordinatorLayout.LayoutParams).height = maxHeight

        ToolbarUtils.bindCollapsingToolbarIcon(
            this, collapsingToolbar, mAppBarLayout,
            R.drawable.vector_back_arrow_black, R.color.black, R.color.white
        )

        mLayoutSubtitle = findViewById(R.id.layout_subtitle)
        // Filled only when the layout contains the subtitle block; the labels read mPath with !!,
        // so a route is required here.
        mLayoutSubtitle?.let {
            mTitle = findViewById(R.id.title)
            mTitle!!.text = if (mPath != null) mPath!!.title else ""

            mSubTitle = findViewById(R.id.subtitle)
            mSubTitle!!.text = if (mPath != null) mPath!!.subtitle else ""

            mLevel = findViewById(R.id.level)
            mHour = findViewById(R.id.hour)
            mNumberOfStations = findViewById(R.id.number_of_stations)
            RoutePlaceLabels.setPlaceLabel(mPath!!, mLevel)
            // The duration is formatted as text and the station count is the size of the stations
            // list.
            mHour!!.text = "" + DateFormatUtils.formatDuration(mPath!!.duration)
            mNumberOfStations!!.text = "" + mPath!!.stations.size
        }

        mFAB = findViewById(R.id.fab)
        mFAB!!.setOnClickListener(this)

        mDownloadLayout = findViewById(R.id.layout_download)
        mDownload = findViewById(R.id.download)
        mDownload!!.setOnClickListener(this)
        mProgress = findViewById(R.id.progress)
        mProgress!!.setOnClickListener(this)
        // Expands the app bar after 300 ms, delivered on the main thread.
        Observable.timer(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { mAppBarLayout?.setExpanded(true) }
    }

    /**
     * Dispatches on the clicked view's id: play button, download button or progress circle.
     */
    override fun onClick(view: View) {
        if (view.id == mFAB!!.id) {
            // In accessibility mode any playback is paused, the route is loaded and its first
            // station opened in the player without starting audio here; this path returns before
            // the tour event is tracked.
            if (AccessibilityPrefs.instance.isAccessibilityMode(this)) {
                mTransportControls?.pause()
                val stations = mPath?.stations
                if (stations != null && !stations.isEmpty()) {
                    (applicationContext as CastleApplication).repository
                        .loadRoute(this, mPath)
                    (applicationContext as CastleApplication).currentPlace = stations[0]
                    Navigator.startPlayer(this, mPath, stations[0])
                }
                return
            }
            Batch.User.trackEvent(
                "started_tour",
                mPath!!.title
            )
            // The route currently loaded app-wide is compared by id with this route to decide
            // between pause, resume and a fresh start.
            val currentRoute = (applicationContext as CastleApplication).currentRoute
            // Ask Play or Pause
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                // Pause if playing
                if (currentRoute != null && currentRoute.id == mPath!!.id) {
                    // Pauses only when this same route is playing; a different playing route is
                    // replaced by this one through play.
                    mTransportControls?.pause()
                } else {
                    // Play in the other case
                    play(mPath!!)
                }
            } else if (state == PlaybackStateCompat.STATE_PAUSED && currentRoute != null && currentRoute.id == mPath!!.id) {
                // Paused on this route: resumes playback and reopens the player at the first
                // station.
                if (mPath != null && !mPath!!.stations.isEmpty()) {
                    mTransportControls?.play()
                    Navigator.startPlayer(this, mPath, mPath!!.stations[0])
                }
            } else {
                // Any other state, such as stopped or paused on another route, starts this route
                // from the beginning.
                if (mPath == null || mPath!!.stations == null) {
                    // Dont play now
                    return
                }
                val firstPlace = if (mPath != null) mPath!!.stations.getOrNull(0) else null
                // This combination of condition means first place is empty and path not in progress
                if (firstPlace != null && TextUtils.isEmpty(firstPlace.audioURLString)) {
                    // Nothing to play anyway, exit
                    return
                }
                // The play event is sent for the previous current place before play replaces it
                // with this route's first station.
                val currentPlace = (applicationContext as CastleApplication).currentPlace
                if (currentPlace != null) {
                    sendPlayEvent(currentPlace)
                }

                // And play if not playing first place
                play(mPath!!)
            }
        } else if (view.id == R.id.download) {
            mPath?.let {
                // A route without stations cannot be downloaded, so only a message is shown.
                if (it.stations.isEmpty()) {
                    Snackbar.make(findViewById(R.id.coordinator_layout), R.string.path_download_no_content, Snackbar.LENGTH_LONG)
                        .show()
                } else {
                    // Nothing is queued while a task for this route id is already active, which
                    // avoids a duplicate download.
                    if (!DownloadManager.manager.isTaskActive(it.id)) {
                        val context = applicationContext
                        // Show dialog case
                        if (!Languages.isCurrentLocale(context, it.mainLanguage)) {
                            DownloadPrompts.buildDownloadPrompt(this).onPositive(
                                { _, _ ->
                                    DownloadManager.manager.enqueueRoute(context, it)
                                    // Records the route id as requested so the offline store knows
                                    // a download was asked for.
                                    OfflinePathStore.instance.addRequested(context, it.id)
                                }
                            ).show()
                        }
                        else {
                            DownloadManager.manager.enqueueRoute(context, it)
                            OfflinePathStore.instance.addRequested(context, it.id)
                        }
                    }
                }
            }
        } else if (view.id == R.id.progress) {
            // Cancels an active download and drops the id from both the downloaded and the
            // requested sets before the widgets are redrawn.
            if (DownloadManager.manager.isTaskActive(mPath!!.id)) {
                DownloadManager.manager.cancelTask(mPath!!.id)
                OfflinePathStore.instance.removeDownloaded(applicationContext, mPath!!.id)
                OfflinePathStore.instance.removeRequested(applicationContext, mPath!!.id)
                refreshDownloadView()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The start time is recorded before super.onCreate, so it precedes any view setup.
        Analytics.recordTimestamp(
            this,
            System.currentTimeMillis(),
            "path_started_at"
        )
        super.onCreate(savedInstanceState)

        // Builds the detail sections after the base setup; it reads mPath, which initToolbar
        // assigns.
        setupDetailLayout()
    }

    override fun onDestroy() {
        mPathDetailMap?.onDestroy()
        // Reports the route's statistics before the base teardown.
        StatsReporter.getInstance().sendRoute(
            this, mPath
        )
        super.onDestroy()
    }

    /**
     * Ignores completions for other routes; a downloaded route swaps the download widgets for the
     * play button, otherwise the download button is shown again in place of the progress circle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadComplete(downloadComplete: PathId) {
        val pathId = downloadComplete.pathId
        if (mPath == null || pathId != mPath?.id) return
        val context = applicationContext
        if (OfflinePathStore.instance.isDownloaded(context, mPath?.id!!)) {
            mFAB?.visibility = View.VISIBLE
            mDownloadLayout?.visibility = View.INVISIBLE
        }
        else {
            mDownloadLayout?.visibility = View.VISIBLE
            mDownload?.visibility = View.VISIBLE
            mProgress?.visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressChange(downloadProgress: PathProgress) {
        with (downloadProgress) {
            if (mPath == null || pathId != mPath?.id) return
            // Progress updates for this route show the circle with the reported value and remove
            // the download button from the layout with GONE.
            mProgress?.setProgress(progress)
            mDownload?.visibility = View.GONE
            mProgress?.visibility = View.VISIBLE
        }
    }

    /**
     * The event payload is not read; the widgets are recomputed from the download manager and the
     * offline store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChange(downloadStart: DownloadStart) {
        // A download has started: show its progress circle if it is this route's.
        refreshDownloadView()
    }

    override
    fun onLowMemory() {
        super.onLowMemory()
        mPathDetailMap?.onLowMemory()
    }

    override
    /**
     * On connection the play button switches to the pause icon only when this route is the one
     * playing; other states are handled by setFABState.
     */
    fun onMediaControllerConnected() {
        super.onMediaControllerConnected()
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            val currentRoute = (applicationContext as CastleApplication).currentRoute
            if (mFAB != null && currentRoute != null && currentRoute.id == mPath!!.id) {
                mFAB!!.setImageResource(R.drawable.vector_pause_white)
            }
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        // The fade runs three times faster than the scroll: with a total range of 900 px, an
        // offset of -150 gives 0.5 (alpha 0.5), and from -300 on the rate is clamped to 1 (alpha
        // 0).
        var rate = Math.abs(offset).toFloat() * 3 / appBarLayout.totalScrollRange
        if (rate > 1) rate = 1f
        mLayoutSubtitle?.alpha = 1 - rate
    }

    override fun onPause() {
        super.onPause()
        mPathDetailMap?.onPause()
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        super.onPlaybackStateChanged(state)
        // Every playback state change updates the play button icon.
        setFABState(state.state)
    }

    override fun onResume() {
        super.onResume()
        mPathDetailMap?.onResume()
        // Recomputes the download widgets on resume, because downloads may have progressed or
        // finished while the screen was hidden.
        refreshDownloadView()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        mPathDetailMap?.onSaveInstanceState()
    }

    override fun onStart() {
        super.onStart()
        mPathDetailMap?.onStart()
        // Syncs the play button icon with the playback state known when the screen becomes
        // visible.
        setFABState(state)
    }

    override fun onStop() {
        // The map is stopped before the base onStop runs.
        mPathDetailMap?.onStop()
        super.onStop()
    }

    /**
     * Toggles a station's favourite state on this route and shows a snackbar naming the station,
     * with a cancel action that applies the opposite change; the list is rebound and refreshed
     * after each change, the undo included.
     */
    private fun onFavoriteClick(place: APIPlace) {
        if (!FavoritesStore.instance.isFavoriteOnRoute(
                applicationContext, mPath, place.id)) {
            FavoritesStore.instance.addFavorite(
                applicationContext, mPath, place)
            mPathStationListVH?.bind(mPath)
            mPathStationListVH?.refresh()
            val messageFormat = getString(R.string.favorite_add)
            val coordinatorLayout = findViewById<View>(R.id.coordinator_layout)

            // The station title is inserted into the localized message with Locale.US formatting.
            val snackbar = Snackbar.make(coordinatorLayout, String.format(Locale.US, messageFormat, place.title), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.cancel_button), {
                    FavoritesStore.instance.removeFavoriteOnRoute(
                        applicationContext, mPath, place)
                    mPathStationListVH?.bind(mPath)
                    mPathStationListVH?.refresh()
                })
            SnackbarHelper.limitMessageLines(snackbar)
            snackbar.show()
        }
        else {
            FavoritesStore.instance.removeFavoriteOnRoute(
                applicationContext, mPath, place)
            mPathStationListVH?.bind(mPath)
            mPathStationListVH?.refresh()
            val messageFormat = getString(R.string.favorite_remove)
            val coordinatorLayout = findViewById<View>(R.id.coordinator_layout)

            val snackbar = Snackbar.make(coordinatorLayout, String.format(Locale.US, messageFormat, place.title), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.cancel_button), {
                    FavoritesStore.instance.addFavorite(
                        applicationContext, mPath, place)
                    mPathStationListVH?.bind(mPath)
                    mPathStationListVH?.refresh()
                })
            SnackbarHelper.limitMessageLines(snackbar)
            snackbar.show()
        }
    }

    /**
     * Starts a route at its first station and returns without effect when it has none. The route
     * is loaded into the repository and the station made current, and audio is requested by
     * station id only when transport controls exist. The player screen opens either way.
     */
    private fun play(route : APIRoute) {
        val station = route.stations.getOrNull(0) ?: return
        (applicationContext as CastleApplication).repository
            .loadRoute(this, route)
        (applicationContext as CastleApplication).currentPlace = station
        mTransportControls?.run {
            Analytics.recordTimestamp(
                this@PathDetailActivity, System.currentTimeMillis(),
                "play_started_at"
            )
            mTransportControls?.playFromMediaId(
                station.id.toString(), null)
        }
        Navigator.startPlayer(
            this, route, station
        )
    }

    /**
     * Downloaded routes hide the download block and show the play button. Otherwise the block is
     * hidden for routes without stations, and for others it shows the progress circle or the
     * button depending on whether a task is active. In every case that is not downloaded, the play
     * button is removed with GONE.
     */
    private fun refreshDownloadView() {
        if (mPath != null) {
            val context = applicationContext
            if (OfflinePathStore.instance.isDownloaded(context, mPath?.id!!)) {
                mDownloadLayout!!.visibility = View.INVISIBLE
                mFAB!!.visibility = View.VISIBLE
                return
            }
        }
        if (mPath!!.stations == null || mPath!!.stations!!.isEmpty()) {
            mDownloadLayout!!.visibility = View.INVISIBLE
        }
        else {
            mDownloadLayout!!.visibility = View.VISIBLE
            if (DownloadManager.manager.isTaskActive(mPath!!.id)) {
                mDownload!!.visibility = View.INVISIBLE
                mProgress!!.visibility = View.VISIBLE
            } else {
                mDownload!!.visibility = View.VISIBLE
                mProgress!!.visibility = View.INVISIBLE
            }
        }
        mFAB!!.visibility = View.GONE
    }

    /**
     * Shows the pause icon only when this route is playing and the play icon for any paused state;
     * other states leave the icon unchanged.
     */
    private fun setFABState(state : Int) {
        // Set it play icon state
        val currentRoute = (applicationContext as CastleApplication)
            .currentRoute
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (mFAB != null && currentRoute != null && currentRoute.id == mPath!!.id) {
                mFAB!!.setImageResource(R.drawable.vector_pause_white)
            }
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            mFAB?.setImageResource(R.drawable.vector_play_white)
        }
    }

    /**
     * Appends the sections to the detail layout in this order: tablet header, description, station
     * list, map and promo block.
     */
    private fun setupDetailLayout() {
        mDetailLayout = findViewById(R.id.path_detail_layout)

        // The summary header is added only on tablets.
        if (isTablet()) {
            val pathDetailHeaderView = ViewInflater.inflateFromParent(
                mDetailLayout, R.layout.item_path_detail_header
            )
            val routeHeaderViewHolder = RouteHeaderViewHolder(pathDetailHeaderView)
            routeHeaderViewHolder.bind(mPath)
            mDetailLayout?.addView(routeHeaderViewHolder.itemView)
        }
        val descriptionText = mPath?.text
        // The description block is added only for non-empty text; it renders the HTML in a
        // drop-cap paragraph sized from the accessibility preferences.
        if (!TextUtils.isEmpty(descriptionText)) {
            val promoDescriptionView = ViewInflater.inflateFromParent(
                mDetailLayout, R.layout.item_path_detail_description
            )
            val descriptionViewHolder = DescriptionViewHolder(promoDescriptionView)
            val paragraphTextView = descriptionViewHolder.itemView as DropCapParagraph
            HtmlUtils.setParagraphHtml(paragraphTextView, mPath?.text)
            paragraphTextView
                .setParagraphTextSize(
                    AccessibilityPrefs.instance.paragraphTextSize(
                        this
                    )
                )
            mDetailLayout?.addView(descriptionViewHolder.itemView)
        }
        // Tablets and phones inflate different station list layouts into the same holder type.
        if (isTablet()) {
            val pathDetailStationView = ViewInflater.inflateFromParent(
                mDetailLayout, R.layout.item_path_detail_station
            )
            mPathStationListVH = DoNotMissViewHolder(pathDetailStationView)
        }
        else {
            val pathStationListView = ViewInflater.inflateFromParent(
                mDetailLayout, R.layout.item_path_do_not_miss
            )
            mPathStationListVH = DoNotMissViewHolder(pathStationListView)
        }

        mPathStationListVH?.setTitle(getString(R.string.path_list_stations_title))
        mPathStationListVH?.bind(mPath)
        mPathStationListVH?.refresh()
        // A tapped station opens the swipe screen, the tablet or the phone variant, at that
        // station of this route.
        mPathStationListVH?.adapter?.itemSubject?.subscribe { place: APIPlace ->
            if (isTablet()) {
                TabletSwipeStationActivity.start(this@PathDetailActivity, mPath!!, place)
            }
            else {
                SwipeStationActivity.start(this@PathDetailActivity, mPath!!, place)
            }
        }
        // Favourite taps in the list go to onFavoriteClick, which toggles the favourite and offers
        // an undo.
        mPathStationListVH
            ?.adapter
            ?.favoriteSubject
            ?.subscribe { onFavoriteClick(it)}
        mDetailLayout?.addView(mPathStationListVH?.itemView)

        // Path map
        val pathDetailMapView = ViewInflater.inflateFromParent(
            mDetailLayout, R.layout.item_path_detail_map
        )
        // The map holder gets onCreate before bind and is kept in mPathDetailMap so later
        // lifecycle callbacks reach it.
        val pathDetailMapVH = RouteViewHolder(pathDetailMapView)
        mDetailLayout?.addView(pathDetailMapVH.itemView)
        mPathDetailMap = pathDetailMapVH
        mPathDetailMap?.onCreate()
        mPathDetailMap?.bind(mPath)
        mPathDetailMap
            ?.poiSubject
            ?.subscribe { place: APIPlace ->
                if (mPath?.rawPolyline != null && !TextUtils.isEmpty(mPath?.rawPolyline)) {
                    Navigator.openRouteMap(
                        this, mPath, place
                    )
                } else {
                    Navigator.openPoiMap(
                        this, place
                    )
                }
            }

        // Promo block
        val promos = mPath?.promos
        // The promo block is added only when the promo list is non-null and non-empty; only the
        // first promo is bound, and its action URL opens on tap.
        if (!(promos?.isEmpty() ?: true)) {
            val promoBlockView = ViewInflater.inflateFromParent(
                mDetailLayout, R.layout.item_path_detail_layout_bloc_promo
            )
            val promoViewHolder = PromoViewHolder(promoBlockView)
            promoViewHolder.bind(if (mPath == null) null else mPath!!.promos.getOrNull(0))
            promoViewHolder.actionButton.setOnClickListener {
                Navigator.openWebUrl(this,
                    if (mPath == null || mPath!!.promos == null) null else mPath!!.promos.getOrNull(0)?.actionURLString
                )
            }
            mDetailLayout?.addView(promoViewHolder.itemView)
        }
    }
}
