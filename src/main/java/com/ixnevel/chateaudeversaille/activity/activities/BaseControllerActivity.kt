/*
 * Adds audio-guide control to BaseActivity by linking a MediaBrowserCompat to
 * AudioGuidePlayerService. startBrowser connects; on success, connectToSession builds a
 * MediaControllerCompat from the session token, attaches it to the activity, registers a callback
 * and keeps the transport controls, then calls onMediaControllerConnected. Controller events are
 * passed to overridable hooks. From onCreate to onDestroy the activity is on the EventBus, where
 * it keeps the latest PlaybackProgress and reports completed plays. onStop disconnects, so
 * startBrowser has to be called again to reconnect.
 */
package com.ixnevel.chateaudeversaille.activity.activities

import android.content.ComponentName
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.player.media.AudioGuidePlayerService
import events.PlaybackCompletedEvent
import events.PlaybackProgress
import app.identity.StatsReporter
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseControllerActivity : BaseActivity() {
    protected var mTransportControls: MediaControllerCompat.TransportControls? = null
    protected var mMediaBrowser: MediaBrowserCompat? = null
    protected var mPlaybackProgress: PlaybackProgress? = null
    private val mMediaControllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            Logger.info("mediaControllerCallback.MediaMetadataCompat: $metadata")
            this@BaseControllerActivity.onMetadataChanged(metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            Logger.info("mediaControllerCallback.onPlaybackStateChanged: " + state.state)
            this@BaseControllerActivity.onPlaybackStateChanged(state)
        }
    }

    /**
     * The token is asserted non-null. The controller is attached to the activity before the
     * callback is registered, so getMediaController already returns it by the time any callback or
     * onMediaControllerConnected runs.
     */
    @Throws(RemoteException::class)
    protected open fun connectToSession(token: MediaSessionCompat.Token?) {
        val mediaController = MediaControllerCompat(this, token!!)
        MediaControllerCompat.setMediaController(this, mediaController)
        mediaController.registerCallback(mMediaControllerCallback)
        mTransportControls = mediaController.transportControls
        onMediaControllerConnected()
    }

    /**
     * Gives STATE_NONE when no controller is attached (before connecting or after a suspension) or
     * when the controller has no playback state yet.
     */
    val state: Int
        get() {
            val mediaController = MediaControllerCompat.getMediaController(this)
            return if (mediaController == null || mediaController.playbackState == null) {
                PlaybackStateCompat.STATE_NONE
            } else mediaController.playbackState.state
        }

    protected open fun onConnected() {
        try {
            // A RemoteException is only logged. The controller and transport controls then stay
            // unset.
            connectToSession(mMediaBrowser!!.sessionToken)
        } catch (e: RemoteException) {
            Logger.debug(e.toString() + "could not connect media controller")
        }
    }

    protected open fun onMediaControllerConnected() {}
    protected open fun onMetadataChanged(metadata: MediaMetadataCompat?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    protected open fun onPlaybackStateChanged(state: PlaybackStateCompat) {}
    @Subscribe
    open fun receiveControllerProgress(playbackProgress: PlaybackProgress?) {
        mPlaybackProgress = playbackProgress
    }

    @Subscribe
    fun receiveOnCompletion(event: PlaybackCompletedEvent?) {
        // A completed play is reported as fraction 1.0, but only when the application has a
        // current place.
        if ((applicationContext as CastleApplication).currentPlace != null) {
            sendCompleteEvent((applicationContext as CastleApplication).currentPlace)
        }
    }

    /**
     * The browser object is kept after disconnecting, and startBrowser replaces it with a new one.
     */
    override fun onStop() {
        super.onStop()
        val mediaController = MediaControllerCompat.getMediaController(this)
        mediaController?.unregisterCallback(mMediaControllerCallback)
        if (mMediaBrowser != null) {
            mMediaBrowser!!.disconnect()
        }
    }

    protected fun sendCompleteEvent(place: APIPlace?) {
        StatsReporter.getInstance().sendPlay(this, place, 1.0f)
    }

    protected fun sendPlayEvent(place: APIPlace?) {
        if (mPlaybackProgress != null) {
            // The played fraction is position divided by duration, so 30000 out of 120000 gives
            // 0.25. Nothing is sent before any progress arrives or when the duration is 0, which
            // avoids dividing by zero.
            if (mPlaybackProgress!!.duration != 0L) {
                StatsReporter.getInstance().sendPlay(this, place, mPlaybackProgress!!.position.toFloat() / mPlaybackProgress!!.duration)
            }
        }
    }

    protected fun startBrowser() {
        mMediaBrowser = MediaBrowserCompat(this,
                ComponentName(this, AudioGuidePlayerService::class.java),
                mConnectionCallback,
                null)
        mMediaBrowser!!.connect()
    }

    /**
     * This property initializer runs when the instance is built, so the callback already exists by
     * the time startBrowser is first called.
     */
    private val mConnectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            Logger.info("onConnected()")
            this@BaseControllerActivity.onConnected()
        }

        override fun onConnectionSuspended() {
            Logger.info("onConnectionSuspended()")
            // A suspension detaches the controller and clears the transport controls, so state
            // goes back to STATE_NONE until a new connection is made.
            val mediaController = MediaControllerCompat.getMediaController(this@BaseControllerActivity)
            if (mediaController != null) {
                mediaController.unregisterCallback(mMediaControllerCallback)
                mTransportControls = null
                MediaControllerCompat.setMediaController(this@BaseControllerActivity, null)
            }
        }

        override fun onConnectionFailed() {
            Logger.info("onConnectionFailed()")
        }
    }
}
