/*
 * Shows one place's detail screen: a header image with a collapsing title, a single-column list
 * built by StationDetailAdapter, a floating play button and, when a route is supplied, a download
 * control for that route. The place and the optional route come from parcelable intent extras read
 * in initToolbar. initViews dereferences both the place and the disposable container with !!, so
 * the place extra is required and onCreate must create the container first. Download controls are
 * derived from OfflinePathStore and DownloadManager and updated by bus events. The play button
 * icon follows the media session state together with the application's currentPlace and
 * currentMedia.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.annotation.TargetApi
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StationDetailAdapter
import app.download.PathId
import app.download.PathProgress
import app.download.events.DownloadStart
import app.imageloader.DownloadPrompts
import app.imageloader.FontUtils
import app.imageloader.ImageLoader
import app.imageloader.SnackbarHelper
import app.imageloader.ToolbarUtils
import app.storage.AccessibilityPrefs
import app.storage.Analytics
import app.storage.FavoritesStore
import app.storage.Navigator
import app.storage.OfflinePathStore
import app.identity.StatsReporter
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.ui.DownloadCircleProgressView
import fr.tvbarthel.intentshare.IntentShare
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import t2.DownloadManager

/**
 * Handles clicks from three views, the progress circle, the download icon and the FAB, and onClick
 * tells them apart by view id.
 */
open class StationDetailActivity : BaseMiniControllerUpActivity()
    , View.OnClickListener {
    /**
     * Place shown on this screen. Many methods use mPOI!!, so the screen throws if the APIPlace
     * extra is missing.
     */
    protected var mPOI: APIPlace? = null
    /**
     * Optional route that the place belongs to. When it is null, refreshDownloadView hides the
     * download control and the FAB. It is also passed to FavoritesStore, so favorites are checked
     * and stored per route and place.
     */
    protected var mPath: APIRoute? = null
    /**
     * Holds the adapter subscriptions. It is created in onCreate and disposed in onDestroy.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Set together with mAPIMedia when an external link opens, so the next onResume reports that
     * link once and then clears both fields.
     */
    private var mDoesOpenCustomTab = false
    private var mAPIMedia: APIMedia? = null
    protected var mAppBarLayout: AppBarLayout? = null
    protected var mCollapsingToolbarLayout: CollapsingToolbarLayout? = null
    protected var mThumbnail: ImageView? = null
    protected var mRecyclerView: RecyclerView? = null
    protected var mAdapter: StationDetailAdapter? = null
    protected var mFAB: FloatingActionButton? = null
    protected var mDownloadLayout: FrameLayout? = null
    protected var mDownload: ImageView? = null
    protected var mProgress: DownloadCircleProgressView? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_station_detail
    }

    /**
     * Reads each extra only if the intent has extras and that key. Any key that is absent leaves
     * its field null.
     */
    @TargetApi(21)
    override fun initToolbar() {
        super.initToolbar()
        if (intent.extras != null) {
            if (intent.hasExtra(APIPlace.TAG)) {
                mPOI = intent.getParcelableExtra(APIPlace.TAG)
            }
            if (intent.hasExtra(APIRoute.TAG)) {
                mPath = intent.getParcelableExtra(APIRoute.TAG)
            }
        }
    }

    /**
     * Derives the download controls from stored state. With no route, both the control and the FAB
     * are hidden. A downloaded route hides the control and shows the FAB. Otherwise the control is
     * shown, with the progress circle while DownloadManager has an active task for the route and
     * the download icon when it does not.
     */
    private fun refreshDownloadView() {
        if (mPath == null) {
            findViewById<View>(R.id.layout_download)?.visibility = View.GONE
            findViewById<View>(R.id.fab)?.visibility = View.GONE
            return
        }
        val routeId = mPath!!.id
        if (OfflinePathStore.isDownloaded(applicationContext, routeId)) {
            // INVISIBLE rather than GONE keeps the control's space in the layout.
            findViewById<View>(R.id.layout_download)?.visibility = View.INVISIBLE
            findViewById<View>(R.id.fab)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.layout_download)?.visibility = View.VISIBLE
            if (DownloadManager.manager.isTaskActive(routeId)) {
                findViewById<View>(R.id.download)?.visibility = View.INVISIBLE
                findViewById<View>(R.id.progress)?.visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.download)?.visibility = View.VISIBLE
                findViewById<View>(R.id.progress)?.visibility = View.INVISIBLE
            }
            findViewById<View>(R.id.fab)?.visibility = View.GONE
        }
    }

    override fun initViews() {
        super.initViews()
        
        // Collapsing Toolbar Layout
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar)
        // mPOI!! throws here if the place extra was absent.
        mCollapsingToolbarLayout?.setTitle(mPOI!!.title)
        mCollapsingToolbarLayout?.setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(assets))
        mCollapsingToolbarLayout?.setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(assets))
        // Appbar Layout
        mCollapsingToolbarLayout?.setExpandedTitleColor(Color.TRANSPARENT)
        mAppBarLayout = findViewById(R.id.app_bar)
        ToolbarUtils.bindCollapsingToolbarIcon(this, mCollapsingToolbarLayout, mAppBarLayout, R.drawable.vector_back_arrow_black, R.color.black, R.color.white)

        // Image App Bar
        mThumbnail = findViewById(R.id.thumbnail)
        mThumbnail?.setOnClickListener { Navigator.openPlaceImage(this@StationDetailActivity, mPOI) }
        // The mPOI check does not cover the image URL, because imageURLString!! still throws when
        // the place has no URL.
        ImageLoader.loadImageWithError(this@StationDetailActivity, mThumbnail!!, if (mPOI != null) mPOI!!.imageURLString!! else "", R.drawable.placeholder_poi)
        // Recycler View
        mRecyclerView = findViewById(R.id.recycler_view)
        // A span count of 1 makes the grid a plain single-column list.
        val gridLayoutManager = GridLayoutManager(applicationContext, 1)
        mRecyclerView?.layoutManager = gridLayoutManager
        if (mPOI != null) {
            mAdapter = StationDetailAdapter(this@StationDetailActivity, mPOI!!)
        }
        mRecyclerView?.adapter = mAdapter

        // FAB
        mFAB = findViewById(R.id.fab)
        mFAB?.setOnClickListener(this)
        if (mPath == null) {
            mFAB?.visibility = View.GONE
        } else {
            mFAB?.visibility = View.VISIBLE
        }

        mDownloadLayout = findViewById(R.id.layout_download)
        mDownload = findViewById(R.id.download)
        mProgress = findViewById(R.id.progress)

        // Observable
        val disposable = mAdapter!!.routeSubject.subscribe { Navigator.openPathDetail(this, it!!) }
        // Each adapter subject drives one handler: routeSubject opens the route detail,
        // audioSubject goes to onSDTextViewClick, videoSubject to onVideoItemClick, imageSubject
        // to onAudioItemClick, linkSubject to onMoreInformationClick and promoSubject to
        // onBlocPromoClick. Adding each subscription to the container ends it in onDestroy.
        mCompositeDisposable!!.add(disposable)
        val disposable1 = mAdapter!!.audioSubject.subscribe { onSDTextViewClick(it) }
        mCompositeDisposable!!.add(disposable1)
        val disposable2 = mAdapter!!.videoSubject.subscribe { onVideoItemClick(it) }
        mCompositeDisposable!!.add(disposable2)
        val disposable3 = mAdapter!!.imageSubject.subscribe { onAudioItemClick(it) }
        mCompositeDisposable!!.add(disposable3)
        val disposable4 = mAdapter!!.linkSubject.subscribe { onMoreInformationClick(it) }
        mCompositeDisposable!!.add(disposable4)
        val disposable5 = mAdapter!!.promoSubject.subscribe { onBlocPromoClick(it) }
        mCompositeDisposable!!.add(disposable5)

        // Just to scroll !
        Observable.timer(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { // Scroll our RecyclerView to the top
                    // Runs on the main thread 300 ms after initViews. It re-expands the app bar
                    // and puts the first list item at offset 0.
                    mAppBarLayout?.setExpanded(true)
                    gridLayoutManager.scrollToPositionWithOffset(0, 0)
                }

        // Fade the download button while the app bar collapses
        mAppBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            var alpha: Float
            val scrollRange = mAppBarLayout?.totalScrollRange ?: 0
            // The fade runs three times faster than the collapse. For example, with a scroll range
            // of 600, an offset of -100 gives 0.5, so the control's alpha is 0.5. Any offset at or
            // past -200 clamps to 1, leaving the control fully transparent after a third of the
            // collapse.
            alpha = Math.abs(verticalOffset).toFloat() * 3 / scrollRange
            if (alpha > 1.0f) {
                alpha = 1.0f
            }
            findViewById<FrameLayout>(R.id.layout_download)?.alpha = 1 - alpha
        })
        // Download
        findViewById<View>(R.id.download)?.setOnClickListener(this)
        // The download icon and the progress circle share this activity's onClick with the FAB.
        findViewById<View>(R.id.progress)?.setOnClickListener(this)
    }

    /**
     * Stores the open time under "poi_started_at". The disposable container is created before
     * super.onCreate, because initViews adds to it through mCompositeDisposable!!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Analytics
        Analytics.saveTimestamp(this, System.currentTimeMillis(), "poi_started_at")
        // Observable
        mCompositeDisposable = CompositeDisposable()
        super.onCreate(savedInstanceState)
    }

    /**
     * Picks the menu resource from the favorite state of this place on this route. The share item
     * is always tinted, but the favorite item is tinted only when the place is not a favorite, so
     * the favorite-state icon keeps its own colors. invalidateOptionsMenu in onOptionsItemSelected
     * re-runs this method to swap the menus.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (FavoritesStore.isFavoriteOnRoute(this, mPath, mPOI!!.id)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.menu_favorite_station_activity, menu)
        } else {
            menuInflater.inflate(R.menu.menu_unfavorite_station_activity, menu)
        }
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.share) {
                ToolbarUtils.bindMenuIcon(this, item, R.color.black, R.color.white)
            } else if (item.itemId == R.id.favorite) {
                if (mPOI != null) {
                    if (!FavoritesStore.isFavoriteOnRoute(this, mPath, mPOI!!.id)) {
                        ToolbarUtils.bindMenuIcon(this, item, R.color.black, R.color.white)
                    }
                } else {
                    ToolbarUtils.bindMenuIcon(this, item, R.color.black, R.color.white)
                }
            }
        }
        return true
    }

    /**
     * Sends the place and route stats before the subscriptions are disposed and the activity is
     * torn down.
     */
    override fun onDestroy() {
        // Stats
        StatsReporter.getInstance().sendPoi(this, mPOI, mPath)
        // Observable
        mCompositeDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Download completed : show download button
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadComplete(downloadComplete: PathId) {
        // Ignores completions for other routes and ignores all events when there is no route.
        val routeId = downloadComplete.pathId
        if (mPath == null || routeId != mPath?.id) {
            return
        }
        // Checks the offline store rather than trusting the event alone. A completion whose route
        // is not recorded as downloaded puts the download icon back.
        if (OfflinePathStore.isDownloaded(applicationContext, downloadComplete.pathId)) {
            // Show FAB
            mFAB?.visibility = View.VISIBLE
            // Hide right icon
            mDownloadLayout?.visibility = View.INVISIBLE
        } else {
            // Show right icon
            mDownloadLayout?.visibility = View.VISIBLE
            mDownload?.visibility = View.VISIBLE
            mProgress?.visibility = View.INVISIBLE
        }
    }

    /**
     * Download start
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChange(downloadStart: DownloadStart) {
        // A download has started: show its progress circle if it is this route's.
        refreshDownloadView()
    }

    /**
     * Progress changed
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressChange(downloadProgress: PathProgress) {
        // Only progress for this screen's route updates the circle.
        val routeId = downloadProgress.pathId
        if (mPath == null || routeId != mPath?.id) {
            return
        }
        mProgress?.setProgress(downloadProgress.progress)

        // Each progress tick hides the download icon with GONE and shows the circle, even if the
        // circle was hidden before.
        mDownload?.visibility = View.GONE
        mProgress?.visibility = View.VISIBLE
    }

    /**
     * Only switches to the pause icon, and only when this place's own audio is playing with no
     * separate bonus media. In every other case it leaves the icon as it is, unlike
     * onPlaybackStateChanged, which resets it to play.
     */
    override fun onMediaControllerConnected() {
        super.onMediaControllerConnected()
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            val currentPlaceData = (applicationContext as CastleApplication).currentPlace
            val currentMediaData = (applicationContext as CastleApplication).currentMedia
            if (currentPlaceData != null && currentPlaceData.id == mPOI!!.id) {
                // We have data about current place playing
                if (currentMediaData == null) {
                    // Current media is place's one : just reverse button
                    mFAB!!.setImageResource(R.drawable.vector_pause_white)
                }
                // Other case, current place's id is the same, but media is different : don't update UI
            }// Other case current place's id is different : don't update UI
        }
    }

    /**
     * Reached from the adapter's imageSubject. It opens the audio player with the place, the media
     * and the route id, or null when there is no route.
     */
    fun onAudioItemClick(mediaPhoto: APIMedia) {
        // Analytics
        Analytics.saveTimestamp(this, System.currentTimeMillis(), "bonus_content_started_at")
        Navigator.openAudioPlayer(this, mPOI, mediaPhoto, mPath?.id)
    }

    fun onVideoItemClick(mediaVideo: APIMedia) {
        // Analytics
        Analytics.saveTimestamp(this, System.currentTimeMillis(), "bonus_content_started_at")
        // Open screen
        Navigator.openMediaVideo(this, mediaVideo)
    }

    /**
     * A null promo passes a null URL on to Navigator.openWebUrl.
     */
    fun onBlocPromoClick(promo: APIPromoBlock?) {
        Navigator.openWebUrl(this, promo?.actionURLString)
    }

    /**
     * Open so subclasses can change how media without audio is shown. It stamps
     * "bonus_content_started_at" and then requires non-null media.
     */
    protected open fun openTranscript(media: APIMedia?) {
        // Analytics
        Analytics.saveTimestamp(this, System.currentTimeMillis(), "bonus_content_started_at")
        // Go !
        Navigator.openTranscript(this, media!!)
    }

    /**
     * Raises mDoesOpenCustomTab and keeps the media so that onResume, when the user comes back
     * from the page, sends a single "link" stat for it.
     */
    fun onMoreInformationClick(media: APIMedia?) {
        // Analytics
        Analytics.saveTimestamp(this, System.currentTimeMillis(), "bonus_content_started_at")

        mDoesOpenCustomTab = true
        mAPIMedia = media
        Navigator.openWebUrl(this, media!!.linkURLString)
    }

    /**
     * Media with an audio URL plays through the media session. Any other media opens its
     * transcript through openTranscript.
     */
    fun onSDTextViewClick(media: APIMedia?) {
        // media!! throws when the subject emits null.
        if (!TextUtils.isEmpty(media!!.audioURLString)) {
            // Before the current media is replaced, stats are sent for the one already loaded, and
            // the bonus start time is stamped only in that case.
            val currentMedia = (applicationContext as CastleApplication).currentMedia
            if (currentMedia != null) {
                StatsReporter.getInstance().sendMedia(this, currentMedia, "audio")
                Analytics.saveTimestamp(this, System.currentTimeMillis(), "bonus_content_started_at")
            }
            (applicationContext as CastleApplication).currentPlace = mPOI
            (applicationContext as CastleApplication).repository.loadMedia(this, media, if (mPath != null) mPath!!.id else null)
            // Play media
            mTransportControls?.playFromMediaId(media.title.hashCode().toString() + "", null)
        } else {
            // Media whose audio URL is empty or null goes to the transcript screen.
            openTranscript(media)
        }
    }

    /**
     * Rebuilds the download controls from stored state on every resume, then sends any pending
     * link stat.
     */
    override fun onResume() {
        super.onResume()
        // Download
        refreshDownloadView()
        // The flag is cleared first, so the stat goes out at most once per opened link.
        if (mDoesOpenCustomTab) {
            mDoesOpenCustomTab = false
            if (mAPIMedia != null) {
                StatsReporter.getInstance().sendMedia(this, mAPIMedia, "link")
            }
            mAPIMedia = null
        }
        // Audio Control
        val currentPlace = (applicationContext as CastleApplication).currentPlace
        // With no current place the FAB icon is left unchanged. Otherwise the pause icon appears
        // only while playing with this place as the current place, and the play icon in every
        // other case.
        if (currentPlace != null) {
            // We have data about current place playing
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                if (currentPlace.id == mPOI!!.id) {
                    mFAB!!.setImageResource(R.drawable.vector_pause_white)
                } else {
                    mFAB!!.setImageResource(R.drawable.vector_play_white)
                }
            } else {
                mFAB!!.setImageResource(R.drawable.vector_play_white)
            }
        }
    }

    /**
     * Dispatches by view id to the cancel, download and play actions.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.progress) {
            // Cancel
            if (mPath != null) {
                // Cancelling applies only while a task is active. It clears both the downloaded
                // and requested marks, then redraws the controls.
                val routeId = mPath!!.id
                if (DownloadManager.manager.isTaskActive(routeId)) {
                    DownloadManager.manager.cancelTask(routeId)
                    OfflinePathStore.removeDownloaded(applicationContext, routeId)
                    OfflinePathStore.removeRequested(applicationContext, routeId)
                    refreshDownloadView()
                }
            }
        } else if (v.id == R.id.download) {
            // Start downloading
            if (mPath != null) {
                // A click while a task is active does nothing. For a route not yet downloaded, a
                // size prompt is shown first.
                val routeId = mPath!!.id
                if (DownloadManager.manager.isTaskActive(routeId)) {
                    return
                }
                if (!OfflinePathStore.isDownloaded(applicationContext, routeId)) {
                    // Dialog
                    DownloadPrompts.buildDownloadSizePrompt(this, mPath!!)
                            .onPositive { _: MaterialDialog, _: DialogAction ->
                                if (!DownloadManager.manager.isTaskActive(routeId) && !mPath!!.stations.isNullOrEmpty()) {
                                    DownloadManager.manager.enqueueRoute(applicationContext, mPath!!)
                                    // Offline
                                    OfflinePathStore.addRequested(applicationContext, routeId)
                                } else if (mPath!!.stations.isNullOrEmpty()) {
                                    Snackbar.make(findViewById(R.id.coordinator_layout), R.string.path_download_no_content, Snackbar.LENGTH_LONG).show()
                                }
                            }.show()
                }
            }
        } else if (v.id == R.id.fab) {
            // With the accessibility preference on, the FAB pauses any audio, makes this place
            // current, loads the route and opens the player without calling playFromMediaId.
            if (AccessibilityPrefs.isEnabled(this)) {
                // stop audio
                mTransportControls?.pause()
                (applicationContext as CastleApplication).currentPlace = mPOI
                (applicationContext as CastleApplication).repository.loadRoute(this, mPath)
                // SetData
                Navigator.startPlayer(this, mPath, mPOI)
            } else if (state != PlaybackStateCompat.STATE_NONE) {
                // This branch runs for any session state other than NONE. It needs a current place
                // and this place's audio URL, and returns early without either.
                val currentPlace = (applicationContext as CastleApplication).currentPlace
                val currentMedia = (applicationContext as CastleApplication).currentMedia
                if (currentPlace == null) {
                    return
                }
                // A place without its own audio leaves the FAB inert in this branch.
                if (TextUtils.isEmpty(mPOI!!.audioURLString)) {
                    return
                }
                // For the same place with bonus media loaded, playback switches back to the
                // place's audio. Places are played by their id as a string, while bonus media uses
                // its title hash.
                if (currentPlace.id == mPOI!!.id) {
                    // Loaded is the current POI
                    if (currentMedia != null) {
                        (applicationContext as CastleApplication).currentPlace = mPOI
                        (applicationContext as CastleApplication).repository.loadRoute(this, mPath)
                        // Play
                        mTransportControls?.playFromMediaId(mPOI!!.id.toString(), null)
                        // SetData
                        Navigator.startPlayer(this, mPath, mPOI)
                    } else {
                        // For the same place with its own audio loaded, the FAB toggles. Pause
                        // only pauses, while resume also reopens the player. Other states such as
                        // buffering do nothing.
                        if (state == PlaybackStateCompat.STATE_PLAYING) {
                            // Just reverse button
                            mTransportControls?.pause()
                        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
                            // Just reverse button
                            mTransportControls?.play()
                            // SetData
                            Navigator.startPlayer(this, mPath, mPOI)
                        }
                    }
                } else {
                    // Loaded is a different POI
                    // Send Stats
                    sendPlayEvent(currentPlace)
                    (applicationContext as CastleApplication).currentPlace = mPOI
                    (applicationContext as CastleApplication).repository.loadRoute(this, mPath)
                    // Play
                    mTransportControls?.playFromMediaId(mPOI!!.id.toString(), null)
                    // SetData
                    Navigator.startPlayer(this, mPath, mPOI)
                }
            } else {
                // Analytics
                Analytics.saveTimestamp(this, System.currentTimeMillis(), "play_started_at")
                // With no session state the start time is stamped before the audio check, so it is
                // saved even when the place has no audio and nothing plays.
                if (TextUtils.isEmpty(mPOI!!.audioURLString)) {
                    return
                }
                (applicationContext as CastleApplication).currentPlace = mPOI
                (applicationContext as CastleApplication).repository.loadRoute(this, mPath)
                // Play
                mTransportControls?.playFromMediaId(mPOI!!.id.toString(), null)
                // SetData
                Navigator.startPlayer(this, mPath, mPOI)
            }
        }
    }

    /**
     * The favorite toggle shows a snackbar whose cancel action undoes the change and refreshes the
     * menu. The menu is also invalidated right away, so the icon shows the new state.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.favorite -> {
                val favoriteList = FavoritesStore
                if (!favoriteList.isFavoriteOnRoute(applicationContext, mPath, mPOI!!.id)) {
                    // Add
                    favoriteList.addFavorite(applicationContext, mPath, mPOI!!)
                    // The place title fills the favorite_add format string, using Locale.US.
                    val snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), String.format(Locale.US, getString(R.string.favorite_add), mPOI!!.title), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.cancel_button)) {
                                FavoritesStore.removeFavoriteOnRoute(applicationContext, mPath, mPOI!!)
                                invalidateOptionsMenu()
                            }
                    SnackbarHelper.limitMessageLines(snackbar)
                    snackbar.show()
                } else {
                    // Remove
                    favoriteList.removeFavoriteOnRoute(applicationContext, mPath, mPOI!!)
                    // Mirror of the add path: the title fills favorite_remove, and the cancel
                    // action re-adds the favorite.
                    val snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), String.format(Locale.US, getString(R.string.favorite_remove), mPOI!!.title), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.cancel_button)) {
                                FavoritesStore.addFavorite(applicationContext, mPath, mPOI!!)
                                invalidateOptionsMenu()
                            }
                    SnackbarHelper.limitMessageLines(snackbar)
                    snackbar.show()
                }
                // Update Menu
                invalidateOptionsMenu()
                return true
            }
            R.id.share -> {
                // Sharing needs a place with a title. Otherwise the item falls through to
                // super.onOptionsItemSelected.
                if (mPOI != null && !TextUtils.isEmpty(mPOI!!.title)) {
                    // The place's website is used only when it starts with "http". Otherwise the
                    // mail body and Facebook link use the share_poi_twitter_url resource.
                    if (!TextUtils.isEmpty(mPOI!!.websiteURLString) && mPOI!!.websiteURLString!!.startsWith("http")) {
                        IntentShare.with(this)
                                .chooserTitle(getString(R.string.share_app_title))
                                .text(getString(R.string.share_station_message_text))
                                .mailBody(String.format(getString(R.string.share_station_mail_text), mPOI!!.title, mPOI!!.websiteURLString))
                                .mailSubject(getString(R.string.share_station_mail_object))
                                .facebookBody(Uri.parse(mPOI!!.websiteURLString)
                                )
                                // Set custom twitter text
                                .twitterBody(String.format(getString(R.string.share_poi_twitter_text) + "\n" + getString(R.string.share_poi_twitter_url), mPOI!!.title))
                                .deliver()
                    } else {
                        IntentShare.with(this)
                                .chooserTitle(getString(R.string.share_app_title))
                                .text(getString(R.string.share_station_message_text))
                                .mailBody(String.format(getString(R.string.share_station_mail_text), mPOI!!.title, getString(R.string.share_poi_twitter_url)))
                                .mailSubject(getString(R.string.share_station_mail_object))
                                .facebookBody(Uri.parse(getString(R.string.share_poi_twitter_url))
                                )
                                // Set custom twitter text
                                .twitterBody(String.format(getString(R.string.share_poi_twitter_text) + "\n" + getString(R.string.share_poi_twitter_url), mPOI!!.title))
                                .deliver()
                    }
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the pause icon only while playing this place's own audio with no bonus media. Every
     * other playing case, and every non-playing state, shows the play icon. The playing branch
     * uses mFAB!!, while the others use a safe call.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        super.onPlaybackStateChanged(state)
        if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            val currentPlaceData = (applicationContext as CastleApplication).currentPlace
            val currentMediaData = (applicationContext as CastleApplication).currentMedia
            if (currentPlaceData != null && currentPlaceData.id == mPOI!!.id) {
                // We have data about current place playing
                if (currentMediaData == null) {
                    // Current media is place's one : just reverse button
                    mFAB!!.setImageResource(R.drawable.vector_pause_white)
                } else {
                    // Other case, current place's id is the same, but media is different : reverse button
                    mFAB!!.setImageResource(R.drawable.vector_play_white)
                }
            } else {
                // Other case current place's id is different : reverse button
                mFAB!!.setImageResource(R.drawable.vector_play_white)
            }
        } else {
            // Other case : reverse play button
            mFAB?.setImageResource(R.drawable.vector_play_white)
        }
    }
}
