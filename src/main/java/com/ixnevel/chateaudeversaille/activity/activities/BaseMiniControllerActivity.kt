/*
 * Shows or hides a mini player fragment and its shadow view according to the media session state.
 * initViews finds the fragment in the layout and throws if it is missing; after that, show and
 * hide change its visibility with an immediate commit. onStart starts the browser, and onConnected
 * hands the browser's session token to connectToSession. Connection, metadata changes, playback
 * state changes and onResume all run the same shouldShowControls test. Clicking the mini
 * controller layout opens the player for the application's current route when no media is set.
 */
package com.ixnevel.chateaudeversaille.activity.activities

import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import app.log.Logger
import app.storage.AccessibilityPrefs
import app.storage.Navigator
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.player.ui.SimpleMiniControllerFragment

open class BaseMiniControllerActivity :BaseControllerActivity(),
    SimpleMiniControllerFragment.LayoutClickListener{
    /**
     * Optional view; every access is null-checked, so a layout without shadow_controller still
     * works.
     */
    private var mShadowController: View? = null
    private var mSimpleMiniControllerFragment: SimpleMiniControllerFragment? = null

    /**
     * May throw RemoteException from the superclass; onConnected catches it and hides the
     * controls.
     */
    @Throws(RemoteException::class)
    override fun connectToSession(token: MediaSessionCompat.Token?) {
        super.connectToSession(token)
        if (shouldShowControls()) {
            showPlaybackControls()
        } else {
            Logger.debug("connectionCallback.onConnected: " + "hiding controls because metadata is null")
            hidePlaybackControls()
        }
    }

    protected fun hidePlaybackControls() {
        Logger.debug("hidePlaybackControls()")
        if (mShadowController != null) {
            mShadowController!!.visibility = View.GONE
        }
        // commitNowAllowingStateLoss applies the change synchronously and does not throw if the
        // activity state has already been saved.
        supportFragmentManager.beginTransaction()
            .hide(mSimpleMiniControllerFragment!!)
            .commitNowAllowingStateLoss()
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_base_mini_controller
    }

    override fun initViews() {
        mShadowController = findViewById(R.id.shadow_controller)
        // checkNotNull throws IllegalStateException with the message below if the layout has no
        // mini_controller fragment, so show and hide can use !! afterwards.
        mSimpleMiniControllerFragment =
            supportFragmentManager.findFragmentById(R.id.mini_controller) as SimpleMiniControllerFragment?
        checkNotNull(mSimpleMiniControllerFragment) { "Missing Controller Fragment in xml" }
    }

    override fun onConnected() {
        try {
            // A null browser gives a null token, and that null is passed on to connectToSession.
            connectToSession(mMediaBrowser?.sessionToken)
        } catch (e: RemoteException) {
            Logger.warn(e.toString() + "could not connect media controller")
            hidePlaybackControls()
        }
    }

    override fun onLayoutClick(view: View) {
        if (applicationContext == null) {
            return
        }
        // The cast assumes the application class is CastleApplication; any other class throws
        // ClassCastException.
        val app = applicationContext as CastleApplication
        // The click only opens the player when nothing is playing and a route is stored, using
        // that route and the current place.
        if (app.currentMedia == null && app.currentRoute != null) {
            if (AccessibilityPrefs.isAccessibilityModeEnabled(this)) {
                Navigator.startPlayer(this, app.currentRoute!!, app.currentPlace)
            } else {
                Navigator.startPlayer(this, app.currentRoute!!, app.currentPlace)
            }
        }
    }

    override fun onMediaControllerConnected() {
        if (mSimpleMiniControllerFragment != null) {
            mSimpleMiniControllerFragment!!.onConnected()
        }
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        if (shouldShowControls()) {
            showPlaybackControls()
        } else {
            Logger.debug("mediaControllerCallback.onMetadataChanged: " + "hiding controls because metadata is null")
            hidePlaybackControls()
        }
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        if (shouldShowControls()) {
            showPlaybackControls()
        } else {
            Logger.debug("mediaControllerCallback.onPlaybackStateChanged: " + "hiding controls because state is " + state.state)
            hidePlaybackControls()
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldShowControls()) {
            showPlaybackControls()
        } else {
            hidePlaybackControls()
        }
    }

    override fun onStart() {
        super.onStart()
        startBrowser()
    }

    /**
     * Returns true only when a controller is attached to this activity with both metadata and a
     * playback state, and that state is not NONE, STOPPED or ERROR. For example, PAUSED or PLAYING
     * show the controls, while STOPPED hides them.
     */
    protected open fun shouldShowControls(): Boolean {
        val mediaController =
            MediaControllerCompat.getMediaController(this)
        if (mediaController != null && mediaController.metadata != null
            && mediaController.playbackState != null) {
            val state = mediaController.playbackState.state
            if (state != PlaybackStateCompat.STATE_NONE
                && state != PlaybackStateCompat.STATE_STOPPED
                && state != PlaybackStateCompat.STATE_ERROR) {
                return true
            }
            Logger.debug("shouldShowControls() : State : " + mediaController.playbackState.state)
        }
        return false
    }

    protected fun showPlaybackControls() {
        Logger.debug("showPlaybackControls()")
        if (mShadowController != null) {
            mShadowController!!.visibility = View.VISIBLE
        }
        supportFragmentManager.beginTransaction()
            .show(mSimpleMiniControllerFragment!!)
            .commitNowAllowingStateLoss()
    }


}
