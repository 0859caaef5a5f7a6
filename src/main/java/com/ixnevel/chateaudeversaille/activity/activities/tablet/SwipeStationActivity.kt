/*
 * Tablet swipe screen that adds a one-column playlist to the phone version's station pager and
 * keeps the two in step. Swiping a page scrolls the playlist and marks the place. Clicking a
 * playlist item sends it to StatsReporter and moves the pager to that station. It also updates the
 * play or pause icon of the page's floating button from the playback state and the application's
 * current place and media. A companion start method launches it with a route and a place.
 */
package com.ixnevel.chateaudeversaille.activity.activities.tablet

import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.PlaylistAdapter
import app.identity.StatsReporter
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.player.PlayerItemView
import com.ixnevel.chateaudeversaille.activity.fragments.StationFragment
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

/**
 * Swipe poi activity. Hosts the playlist, page adapter, ...
 */
class SwipeStationActivity : com.ixnevel.chateaudeversaille.activity.activities.phone.SwipeStationActivity(), PlayerItemView.PlayerItemListener {
    private var mPlaylistAdapter: PlaylistAdapter? = null


    /**
     * Initialize views
     */
    override fun initViews() {
        super.initViews()


        // A GridLayoutManager with span count 1 lays items out as a single vertical column.
        findViewById<RecyclerView>(R.id.playlist)?.layoutManager = GridLayoutManager(applicationContext, 1)
        // The adapter gets the route and the place to highlight; later changes go through
        // setPlace.
        mPlaylistAdapter = PlaylistAdapter(path, poi)

        findViewById<RecyclerView>(R.id.playlist)?.adapter = mPlaylistAdapter
    }

    /**
     * Select a new poi based on position
     *
     * @param position Swipe position
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        val recyclerView = findViewById<RecyclerView>(R.id.playlist)
        // The playlist is scrolled to the same index the pager landed on, so both share the
        // route's station order.
        recyclerView?.scrollToPosition(position)
        mPlaylistAdapter?.setPlace(poi)
    }

    override fun onPlayerItemClick(poi: APIPlace) {
        StatsReporter.getInstance().sendPoi(this, poi, path)
        this.poi = poi

        if (mPlaylistAdapter != null) {
            mPlaylistAdapter?.setPlace(poi)
            val path = path
            if (path != null) {
                // Finds the clicked place's index by id and moves the pager and currentPosition
                // there; if no id matches, both stay where they were.
                for (j in 0 until path.stations.size) {
                    val place = path.stations[j]
                    if (place?.id == poi.id) {
                        findViewById<ViewPager>(R.id.pager).currentItem = j
                        currentPosition = j
                        break
                    }
                }
            }
            // Afterwards the playlist returns to its first item.
            val layoutManager = findViewById<RecyclerView>(R.id.playlist)?.layoutManager as GridLayoutManager
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
        // When state is STATE_NONE the FAB is left as is. Play shows if no place is current,
        // another place is current, or media is set. Otherwise STATE_PLAYING shows pause and
        // STATE_PAUSED shows play.
        if (state != PlaybackStateCompat.STATE_NONE) {
            val castleApplication = applicationContext as CastleApplication
            val place = castleApplication.currentPlace
            val media = castleApplication.currentMedia

            // Example: the clicked place is the application's current place, no media is set and
            // state is STATE_PLAYING, so the page shows pause; any other place shows play.
            if (place == null || place.id != poi.id || media != null) {
                // The fragment is taken at currentPosition, which the search above has just
                // updated when the place was found.
                val stationFragment: StationFragment? = adapter.getFragments()[currentPosition] as StationFragment?
                stationFragment?.setFABRes(R.drawable.vector_play_white)
            } else if (state == PlaybackStateCompat.STATE_PLAYING) {
                val stationFragment: StationFragment? = adapter.getFragments()[currentPosition] as StationFragment?
                stationFragment?.setFABRes(R.drawable.vector_pause_white)
            } else if (state == PlaybackStateCompat.STATE_PAUSED) {
                val stationFragment: StationFragment? = adapter.getFragments()[currentPosition] as StationFragment?
                stationFragment?.setFABRes(R.drawable.vector_play_white)
            }
        }
    }

    companion object {
        fun start(context: Context, path: APIRoute, poi: APIPlace) {
            val intent = Intent(context, SwipeStationActivity::class.java)
            intent.putExtra(APIRoute.TAG, path)
            intent.putExtra(APIPlace.TAG, poi)
            context.startActivity(intent)
        }
    }
}
