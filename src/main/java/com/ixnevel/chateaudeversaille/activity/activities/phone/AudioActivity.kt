/*
 * Shows a bonus's medias in a swipeable pager and plays the audio of the page in view through the
 * media browser of BaseControllerActivity. initToolbar reads the place, bonus, path id and
 * starting page from the intent extras, and initViews then builds the adapter from the bonus
 * medias, so the extras must be read first. Every page change, and every controller connection,
 * runs onPageSelected. It reports the media being left, then either loads and plays the new
 * media's audio or stops the repository when that media has none. The share item shares whichever
 * media onPageSelected last made current.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.net.Uri
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.adapter.MediaPagerAdapter
import app.identity.StatsReporter
import app.log.Logger
import app.storage.Analytics
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseControllerActivity
import com.ixnevel.chateaudeversaille.activity.fragments.AudioFragment
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIBonus
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import fr.tvbarthel.intentshare.IntentShare

class AudioActivity : BaseControllerActivity(), ViewPager.OnPageChangeListener {
    private var mAPIBonus: APIBonus? = null
    private var mPOI: APIPlace? = null
    private var mViewPager: ViewPager? = null
    private var mAdapter: MediaPagerAdapter? = null
    /**
     * Page shown first; stays 0 when the intent has no starting position, and is the fallback page
     * when the pager is not yet set.
     */
    private var mPosition = 0

    /**
     * Media of the last selected page; null until a selection lands on a valid position, and while
     * null the share item does nothing.
     */
    private var mCurrentAPIMedia: APIMedia? = null
    /**
     * Stays null when the intent has no path id; otherwise it is passed to loadMedia as read.
     */
    private var mPathId: Int? = null

    override fun getLayoutId(): Int = R.layout.activity_audio

    override val isOrientation: Boolean = false

    override fun initToolbar() {
        super.initToolbar()
        if (intent.extras != null) {
            if (intent.hasExtra("extra_poi")) {
                mPOI = intent.getParcelableExtra("extra_poi")
            }
            if (intent.hasExtra("extra_parcelable")) {
                mAPIBonus = intent.getParcelableExtra("extra_parcelable")
            }
            if (intent.hasExtra("extra_path_id")) {
                mPathId = intent.getIntExtra("extra_path_id", -1)
            }
            if (intent.hasExtra("extra_starting_item_position")) {
                mPosition = intent.getIntExtra("extra_starting_item_position", 0)
            }
        }
        // super.initToolbar must have set the support action bar, or these !! calls throw; the
        // empty title leaves only the up arrow.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("")
    }

    override fun initViews() {
        super.initViews()
        val toolbar = toolbar
        toolbar?.setNavigationIcon(R.drawable.vector_back_arrow_white)

        mViewPager = findViewById(R.id.view_pager)
        mViewPager?.addOnPageChangeListener(this)
        // Uses mAPIBonus read in initToolbar; without a bonus extra the adapter receives null
        // medias.
        mAdapter = MediaPagerAdapter(supportFragmentManager, mAPIBonus?.medias)
        mViewPager?.adapter = mAdapter
        mViewPager?.currentItem = mPosition
    }

    override fun onStart() {
        super.onStart()
        // BaseControllerActivity.onStop disconnects the browser, so it connects on every start.
        startBrowser()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_poi_activity, menu)
        return true
    }

    override fun onMediaControllerConnected() {
        super.onMediaControllerConnected()
        // Playback in onPageSelected needs a connected browser, so the current page is selected
        // again once the controller connects.
        onPageSelected(mViewPager?.currentItem ?: mPosition)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.share -> {
                // With no media selected yet, the share item does nothing but still reports the
                // click as handled.
                if (mCurrentAPIMedia != null) {
                    IntentShare.with(this)
                        .chooserTitle(getString(R.string.share_app_title))
                        .text(String.format(getString(R.string.share_diapo_message_text), mCurrentAPIMedia?.title))
                        .mailBody(getString(R.string.share_diapo_mail_text))
                        .mailSubject(mCurrentAPIMedia?.title ?: "")
                        .facebookBody(Uri.parse(getString(R.string.share_diapo_facebook_url)))
                        .twitterBody(String.format("""
    ${getString(R.string.share_diapo_twitter_text)}
    ${getString(R.string.share_diapo_twitter_url)}
    """.trimIndent(), mCurrentAPIMedia?.title))
                        .deliver()
                }
                true
            }
            android.R.id.home -> {
                // Up closes with the shared-element return transition rather than navigating to a
                // parent screen.
                supportFinishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPageSelected(position: Int) {
        mCurrentAPIMedia?.let {
            // Reports the media being left, before it is replaced below; on the first selection
            // nothing is sent since it is still null.
            StatsReporter.getInstance().sendMedia(this, it, "image")
        }
        // A missing bonus, or a position past its media list, leaves the current media unchanged
        // and skips playback and stopping.
        if (mAPIBonus != null && position < mAPIBonus!!.medias.size) {
            mCurrentAPIMedia = mAPIBonus!!.medias[position]
            if (!TextUtils.isEmpty(mCurrentAPIMedia!!.audioURLString)) {
                val fragment = mAdapter!!.getFragment(position)
                (fragment as AudioFragment).onConnected()
                Logger.info("%s", mCurrentAPIMedia?.audioURLString)
                // Before the browser connects nothing loads here; onMediaControllerConnected calls
                // back in to play the page then.
                if (mMediaBrowser != null && mMediaBrowser!!.isConnected) {
                    val application = applicationContext as CastleApplication
                    application.currentPlace = mPOI
                    // currentPlace is set before loadMedia runs, and playFromMediaId is sent only
                    // after loadMedia returns.
                    application.repository.loadMedia(this, mCurrentAPIMedia!!, mPathId)
                    if (mTransportControls != null) {
                        // The media id is the hash of the media title
                        mTransportControls!!.playFromMediaId((mCurrentAPIMedia!!.title?.hashCode() ?: 0).toString(), null)
                    }
                }
            } else {
                Logger.info("%s", mCurrentAPIMedia?.audioURLString)
                val application = applicationContext as CastleApplication
                // A page without audio stops whatever the previous page was playing.
                application.repository.stop()
            }
        }
        // Written on every selection, including the replay on controller connect, so it holds the
        // time of the latest one.
        Analytics.saveLong(this, System.currentTimeMillis(), "bonus_content_started_at")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    fun showMenu(show: Boolean) {
        // Hides or shows the whole toolbar; toolbar must be non-null when this is called.
        toolbar!!.visibility = if (show) View.VISIBLE else View.GONE
    }
}
