/*
 * Shows the stations of one route as swipeable pages, opened on the station passed in through
 * start, and handles the audio guide and favorites for whichever station is showing. The route and
 * starting place arrive as intent extras, and initViews builds the pager and moves it to the
 * starting station. onPageSelected keeps poi and currentPosition in step with the visible page,
 * reports stats for the page being left, and refreshes the play button and favorite icon.
 * onPlaybackStateChanged and onMediaControllerConnected refresh the same button when playback
 * changes. playPOI chooses between prompting a download, opening the player, and starting, pausing
 * or resuming audio, while the menu toggles favorites with an undo snackbar.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.batch.android.Batch
import com.google.android.material.snackbar.Snackbar
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity
import com.ixnevel.chateaudeversaille.activity.fragments.StationFragment
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import app.flag.PageChanged
import app.flag.Toggle
import app.identity.StatsReporter
import app.imageloader.DownloadPrompts
import app.imageloader.SnackbarHelper
import app.imageloader.ToolbarUtils
import app.storage.AccessibilityPrefs
import app.storage.Analytics
import app.storage.FavoritesStore
import app.storage.Navigator
import app.storage.OfflinePathStore
import fr.tvbarthel.intentshare.IntentShare
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import adapter.StationPagerAdapter
import org.greenrobot.eventbus.ThreadMode
import t2.DownloadManager
import java.util.Locale

open class SwipeStationActivity : BaseMiniControllerUpActivity(), ViewPager.OnPageChangeListener {

    /**
     * Route whose stations fill the pager. When null, initViews builds the adapter but selects no
     * page, playPOI returns at once, and onPageSelected only posts PageChanged.
     */
    var path: APIRoute? = null
    /**
     * Station currently shown. It starts as the extra passed to start and is replaced on each page
     * change and in playPOI. Several methods dereference it with !!, so they expect it to be set.
     */
    var poi: APIPlace? = null
    /**
     * Built in initViews. Its fragments list is indexed by currentPosition to reach the page's
     * StationFragment, which may be absent, hence the nullable cast.
     */
    lateinit var adapter: StationPagerAdapter
    /**
     * Index in path.stations of the visible or last played station. onPageSelected compares it
     * with the new position before overwriting it, to know which station was left.
     */
    var currentPosition: Int = 0
    /**
     * Kept from onCreateOptionsMenu so page changes and Toggle events can change item icons
     * without rebuilding the menu. It is null until the menu is first created.
     */
    private var menu: Menu? = null

    companion object {
        /**
         * Passes the route and starting place as parcelable extras under their TAG keys, which
         * onCreate reads back.
         */
        fun start(context: Context, path: APIRoute, poi: APIPlace) {
            val intent = Intent(context, SwipeStationActivity::class.java)
            intent.putExtra(APIRoute.TAG, path)
            intent.putExtra(APIPlace.TAG, poi)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        // The extras are read before super.onCreate, so path and poi are already set by the time
        // the base class runs.
        path = intent.getParcelableExtra(APIRoute.TAG)
        poi = intent.getParcelableExtra(APIPlace.TAG)
        super.onCreate(savedInstanceState)
    }

    override fun initToolbar() {
        super.initToolbar()
        supportActionBar?.setTitle("")
    }

    override fun initViews() {
        super.initViews()
        // The adapter receives the whole route. This activity registers as the page listener so
        // that swipes reach onPageSelected.
        adapter = StationPagerAdapter(path, supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).adapter = adapter
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(this)

        // With no route there is no station to match, so the pager stays on its first page.
        val route = path ?: return
        (0 until route.stations.size).forEach { j ->
            val station = route.stations.getOrNull(j)
            // Selects the page whose station matches the starting poi and keeps currentPosition in
            // step, set first so the page callback sends no stats for the first page. If none
            // matches, both stay at 0.
            if (station != null && station.id == poi?.id) {
                currentPosition = j
                findViewById<ViewPager>(R.id.pager).currentItem = j
                return
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_swipe_station
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu resource inflated depends on whether poi is a favorite on this route, so
        // invalidateOptionsMenu re-runs this to show the current state. poi must be non-null here.
        if (FavoritesStore.isFavoriteOnRoute(this, path, poi!!.id)) {
            menuInflater.inflate(R.menu.menu_favorite_station_activity, menu)
        } else {
            menuInflater.inflate(R.menu.menu_unfavorite_station_activity, menu)
        }
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.favorite) {
            // The undo actions capture poiCopy, so they act on the station that was toggled even
            // if poi changes because the user swipes before tapping undo.
            val poiCopy = poi
            if (poiCopy != null) {
                val favoritesStore = FavoritesStore
                // A station that is not yet a favorite is added; otherwise it is removed. Each
                // snackbar's cancel action applies the opposite change and refreshes the menu.
                if (!favoritesStore.isFavoriteOnRoute(applicationContext, path, poiCopy.id)) {
                    favoritesStore.addFavorite(applicationContext, path, poiCopy)
                    val snackBar = Snackbar
                            .make(findViewById<LinearLayout>(R.id.root), String.format(Locale.US, getString(R.string.favorite_add), poi!!.title), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.cancel_button)) {
                                FavoritesStore.removeFavoriteOnRoute(applicationContext, path, poiCopy)
                                invalidateOptionsMenu()
                            }
                    SnackbarHelper.limitMessageLines(snackBar)
                    snackBar.show()
                } else {
                    favoritesStore.removeFavoriteOnRoute(applicationContext, path, poiCopy)
                    val snackBar = Snackbar
                            .make(findViewById<LinearLayout>(R.id.root), String.format(Locale.US, getString(R.string.favorite_remove), poiCopy.title), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.cancel_button)) {
                                FavoritesStore.addFavorite(applicationContext, path, poiCopy)
                                invalidateOptionsMenu()
                            }
                    SnackbarHelper.limitMessageLines(snackBar)
                    snackBar.show()
                }
                // Rebuilds the menu so onCreateOptionsMenu picks the resource for the new favorite
                // state. This branch does not return true and still ends in the superclass call.
                invalidateOptionsMenu()
            }
        } else if (item.itemId == R.id.share) {
            val poiCopy = poi
            // Sharing needs a place with a title. Without one, nothing is shared and the item
            // falls through to the superclass.
            if (poiCopy != null && !TextUtils.isEmpty(poiCopy.title)) {
                // When a website URL exists, it goes into the mail body and the Facebook link.
                // Otherwise the share_poi_twitter_url string takes its place in both.
                if (!TextUtils.isEmpty(poiCopy.websiteURLString)) {
                    IntentShare.with(this)
                            .chooserTitle(getString(R.string.share_app_title))
                            .text(getString(R.string.share_station_message_text))
                            .mailBody(String.format(getString(R.string.share_station_mail_text), poi!!.title, poi!!.websiteURLString))
                            .mailSubject(getString(R.string.share_station_mail_object))
                            .facebookBody(Uri.parse(poi!!.websiteURLString))
                            .twitterBody(String.format(getString(R.string.share_poi_twitter_text) + "\n" + getString(R.string.share_poi_twitter_url), poi!!.title))
                            .deliver()
                } else {
                    IntentShare.with(this)
                            .chooserTitle(getString(R.string.share_app_title))
                            .text(getString(R.string.share_station_message_text))
                            .mailBody(String.format(getString(R.string.share_station_mail_text), poi!!.title, getString(R.string.share_poi_twitter_url)))
                            .mailSubject(getString(R.string.share_station_mail_object))
                            .facebookBody(Uri.parse(getString(R.string.share_poi_twitter_url)))
                            .twitterBody(String.format(getString(R.string.share_poi_twitter_text) + "\n" + getString(R.string.share_poi_twitter_url), poi!!.title))
                            .deliver()
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the page listener added in initViews.
        findViewById<ViewPager>(R.id.pager).removeOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Example: with currentPosition 0, swiping to page 2 sends stats for station 0 and stores the
     * time under poi_started_at. It then sets currentPosition to 2 and poi to station 2.
     */
    override fun onPageSelected(position: Int) {
        val path = path
        if (path != null) {
            if (currentPosition != position) {
                // The old index is read before currentPosition is overwritten below, and poi
                // briefly points at the station being left.
                val oldStation = path.stations.get(currentPosition)
                poi = oldStation
                StatsReporter.getInstance().sendPoi(this, oldStation, path)
            }
            Analytics.putLong(this, System.currentTimeMillis(), "poi_started_at")
            currentPosition = position
            // poi now follows the newly selected page, and the button and favorite updates below
            // use it.
            poi = path.stations.get(currentPosition)

            // The pause icon appears only when audio is playing, the application's current place
            // is this station, and currentMedia is null. Every other case shows the play icon.
            when {
                state == PlaybackStateCompat.STATE_PLAYING -> {
                    val currentPOI = (applicationContext as CastleApplication).currentPlace
                    val currentMedia = (applicationContext as CastleApplication).currentMedia
                    if (currentPOI != null && currentPOI.id == poi!!.id && currentMedia == null) {
                        (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_pause_white)
                    } else {
                        (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_play_white)
                    }
                }
                else -> (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_play_white)
            }

            // Only the favorite item's icon is swapped to match the new station; the menu is not
            // re-inflated.
            if (menu != null) {
                if (FavoritesStore.isFavoriteOnRoute(this, path, poi!!.id)) {
                    val size = menu!!.size()
                    // Loop through the menu items
                    if (size > 0) {
                        for (i in 0 until size) {
                            val item = menu!!.getItem(i)
                            if (item.itemId == R.id.favorite) {
                                item.setIcon(R.drawable.vector_favorite)
                                break
                            }
                        }
                    }
                } else {
                    val size = menu!!.size()
                    // Loop through the menu items
                    if (size > 0) {
                        for (i in 0 until size) {
                            val item = menu!!.getItem(i)
                            if (item.itemId == R.id.favorite) {
                                item.setIcon(R.drawable.vector_unfavorite)
                                break
                            }
                        }
                    }
                }
            }
        }

        // Posted on every page change, including when path is null.
        EventBus.getDefault().post(PageChanged())
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        super.onPlaybackStateChanged(state)
        // Same rule as in onPageSelected, but it uses the state carried by this callback.
        when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                val currentPOI = (applicationContext as CastleApplication).currentPlace
                val currentMedia = (applicationContext as CastleApplication).currentMedia
                if (currentPOI != null && currentPOI.id == poi!!.id && currentMedia == null) {
                    (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_pause_white)
                } else {
                    (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_play_white)
                }
            }
            else -> (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_play_white)
        }
    }

    override fun onMediaControllerConnected() {
        super.onMediaControllerConnected()
        // Unlike onPageSelected, this only sets the pause icon and leaves the button unchanged in
        // every other case.
        when {
            state == PlaybackStateCompat.STATE_PLAYING -> {
                val currentPOI = (applicationContext as CastleApplication).currentPlace
                val currentMedia = (applicationContext as CastleApplication).currentMedia
                if (currentPOI != null && currentPOI.id == poi!!.id && currentMedia == null) {
                    (adapter.fragments.get(currentPosition) as StationFragment?)?.setFABRes(R.drawable.vector_pause_white)
                }
            }
        }
    }

    fun playPOI(place: APIPlace) {
        // Nothing happens while a download task for this route is active.
        val path = path ?: return

        val downloadManager = DownloadManager.manager
        if (downloadManager.isTaskActive(path.id)) {
            return
        }
        this.poi = place
        // Moves currentPosition to the station with place's id. If none matches, currentPosition
        // keeps its old value.
        for (j in 0 until path.stations.size) {
            if (path.stations.get(j).id == this.poi!!.id) {
                currentPosition = j
                break
            }
        }
        poi?.let {
            // Tags the user with the station title, or with an empty string if the station has
            // none.
            Batch.User.editor().addTag("click_station", it.title ?: "")
                    .save()
        }

        // A route that is not downloaded is not played here; the user is asked to download it
        // instead. On confirm, the route is queued and marked requested only when no task is
        // active and it has stations. With no stations a snackbar says so, and with an active task
        // nothing happens.
        if (!OfflinePathStore.isDownloaded(this@SwipeStationActivity, path.id)) {
            DownloadPrompts
                    .buildDownloadSizePrompt(this@SwipeStationActivity, path)
                    .onPositive({ dialogInterface, i ->
                        if (!DownloadManager.manager.isTaskActive(path.id) && !path.stations.isNullOrEmpty()) {
                            DownloadManager.manager.enqueueRoute(this@SwipeStationActivity.applicationContext, path)
                            OfflinePathStore.addRequested(this@SwipeStationActivity.applicationContext, path.id)
                        } else if (path.stations == null || path.stations.isEmpty()) {
                            Snackbar
                                    .make(findViewById(R.id.coordinator_layout), R.string.path_download_no_content, Snackbar.LENGTH_LONG)
                                    .show()
                        }
                    })
                    .show()
        } else {
            // When the accessibility setting is on, current audio is paused and the player screen
            // opens for this place without playFromMediaId being called.
            if (AccessibilityPrefs.isEnabled(this)) {
                mTransportControls?.pause()
                (applicationContext as CastleApplication).currentPlace = this.poi
                (applicationContext as CastleApplication).repository.loadRoute(this@SwipeStationActivity, path)
                Navigator.startPlayer(this@SwipeStationActivity, path, this.poi)
            } else {
                // In STATE_NONE the time is stored under play_started_at, and playback starts from
                // this station's id, provided the station has an audio URL.
                if (state == PlaybackStateCompat.STATE_NONE) {
                    Analytics.putLong(this, System.currentTimeMillis(), "play_started_at")

                    if (TextUtils.isEmpty(this.poi!!.audioURLString)) {
                        return
                    }

                    (applicationContext as CastleApplication).currentPlace = this.poi
                    (applicationContext as CastleApplication).repository.loadRoute(this@SwipeStationActivity, path)
                    mTransportControls?.playFromMediaId(this.poi!!.id.toString(), null)
                    Navigator.startPlayer(this@SwipeStationActivity, path, this.poi!!)
                } else {

                    val currentPOI = (applicationContext as CastleApplication).currentPlace
                    val currentMedia = (applicationContext as CastleApplication).currentMedia
                    if (currentPOI == null) {
                        return
                    }
                    // Nothing happens if no place is loaded or this station has no audio.
                    if (TextUtils.isEmpty(this.poi!!.audioURLString)) {
                        return
                    } else if (currentPOI.id == this.poi!!.id) {
                        if (currentMedia != null) {
                            (applicationContext as CastleApplication).currentPlace = this.poi
                            (applicationContext as CastleApplication).repository.loadRoute(this@SwipeStationActivity, path)
                            mTransportControls?.playFromMediaId(this.poi!!.id.toString(), null)
                            Navigator.startPlayer(this@SwipeStationActivity, path, this.poi!!)
                        } else {
                            when (state) {
                                PlaybackStateCompat.STATE_PAUSED -> {
                                    mTransportControls?.play()
                                    Navigator.startPlayer(this@SwipeStationActivity, path, this.poi!!)
                                }
                                PlaybackStateCompat.STATE_PLAYING -> {
                                    mTransportControls?.pause()
                                }
                            // Nothing to do in the other states.
                            }
                        }
                    } else {
                        // A different place was loaded, so sendPlayEvent receives that previous
                        // place before the current place, route and playback switch to this
                        // station.
                        sendPlayEvent(currentPOI)

                        (applicationContext as CastleApplication).currentPlace = this.poi
                        (applicationContext as CastleApplication).repository.loadRoute(this@SwipeStationActivity, path)
                        mTransportControls?.playFromMediaId(this.poi!!.id.toString(), null)
                        Navigator.startPlayer(this@SwipeStationActivity, path, this.poi!!)

                    }
                }
            }

        }
    }

    /**
     * The two branches differ only in the colour passed. The icon is replaced only when
     * tintDrawable returns a different drawable.
     */
    private fun changeMenuIconColor(enabled: Boolean, item: MenuItem, enabledColor: Int, disabledColor: Int) {
        if (enabled) {
            val coloredDrawable = ToolbarUtils.tintDrawable(this@SwipeStationActivity, item.icon, enabledColor)
            if (coloredDrawable != item.icon) {
                item.icon = coloredDrawable
            }
        } else {
            val coloredDrawable = ToolbarUtils.tintDrawable(this@SwipeStationActivity, item.icon, disabledColor)
            if (coloredDrawable != item.icon) {
                item.icon = coloredDrawable
            }
        }
    }

    /**
     * Runs on the main thread for each Toggle event: enabled tints icons black, disabled tints
     * them white. The share icon is always tinted. The favorite icon is tinted only when poi is
     * null or not a favorite, so a favorited icon keeps its look.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveScrim(scrim: Toggle) {
        if (menu != null) {
            // 0..size-1 is an empty range when the menu has no items, so the loop body never runs.
            for (i in 0..menu!!.size() - 1) {
                val item = menu!!.getItem(i)
                if (item.itemId == R.id.share) {
                    changeMenuIconColor(scrim.enabled, item, R.color.black, R.color.white)
                } else if (item.itemId == R.id.favorite) {
                    if (poi != null) {
                        if (!FavoritesStore.isFavoriteOnRoute(this@SwipeStationActivity, path, poi!!.id)) {
                            changeMenuIconColor(scrim.enabled, item, R.color.black, R.color.white)
                        }
                    } else {
                        changeMenuIconColor(scrim.enabled, item, R.color.black, R.color.white)
                    }
                }
            }
        }
    }
}
