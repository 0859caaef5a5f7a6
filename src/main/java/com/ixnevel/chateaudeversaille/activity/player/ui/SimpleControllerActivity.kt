/*
 * Drives a single play/pause button from the media session of AudioGuidePlayerService. On each
 * start the activity drops any earlier browser connection and controller callback, then connects a
 * new MediaBrowserCompat to the service. Once it is connected, connectToSession builds a
 * MediaControllerCompat from the browser's session token, attaches it to the activity, registers
 * the relay callback and keeps its transport controls. Playback state changes come back through
 * that callback and swap the button icon, while clicks read the current state from the attached
 * controller and send play or pause. Suspension or destruction unregisters the callback, and
 * suspension also detaches the controller.
 */
package com.ixnevel.chateaudeversaille.activity.player.ui

import android.content.ComponentName
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.player.media.AudioGuidePlayerService

class SimpleControllerActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Bound in onCreate, which runs before onStart opens the browser, so state callbacks find it
     * already set.
     */
    protected var mPlayPause: ImageView? = null
    /**
     * Held from connectToSession until the connection is suspended; onClick checks it for null, so
     * taps before a connection send nothing.
     */
    protected var mTransportControls: MediaControllerCompat.TransportControls? = null
    /**
     * Replaced on every onStart, after the previous instance has been disconnected.
     */
    protected var mMediaBrowser: MediaBrowserCompat? = null
    /**
     * Relays controller events to the activity's own handlers; registered in connectToSession and
     * unregistered on suspension, in onStart and in onDestroy.
     */
    private val mMediaControllerCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                Log.d(TAG, "onMetadataChanged() : $metadata")
                this@SimpleControllerActivity.onMetadataChanged(metadata)
            }

            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                Log.d(TAG, "onPlaybackStateChanged() : ${state.state}")
                this@SimpleControllerActivity.onPlaybackStateChanged(state)
            }
        }
    private val mConnectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            Log.d(TAG, "onConnected()")
            this@SimpleControllerActivity.onConnected()
        }

        // Drops the controller and transport controls so that onClick and getState treat the
        // session as absent until the next connection.
        override fun onConnectionSuspended() {
            Log.d(TAG, "onConnectionSuspended()")
            if (getController() != null) {
                getController()!!.unregisterCallback(this@SimpleControllerActivity.mMediaControllerCallback)
                mTransportControls = null
                setController(null)
            }
        }

        override fun onConnectionFailed() {
            Log.d(TAG, "onConnectionFailed()")
        }
    }

    /**
     * The token must be non-null or the !! throws; the controller is attached to the activity
     * first so getController and getState resolve it, then the relay callback is registered and
     * the transport controls are cached before the hook runs.
     */
    @Throws(RemoteException::class)
    protected fun connectToSession(token: MediaSessionCompat.Token?) {
        val mediaController = MediaControllerCompat(this, token!!)
        this@SimpleControllerActivity.setController(mediaController)
        mediaController.registerCallback(this@SimpleControllerActivity.mMediaControllerCallback)
        mTransportControls = mediaController.transportControls
        this@SimpleControllerActivity.onMediaControllerConnected()
    }

    protected fun getController(): MediaControllerCompat? {
        return MediaControllerCompat.getMediaController(this)
    }

    protected fun setController(controller: MediaControllerCompat?) {
        MediaControllerCompat.setMediaController(this, controller)
    }

    /**
     * Falls back to STATE_NONE when no controller is attached or it has no playback state yet.
     */
    fun getState(): Int {
        if (getController() != null && getController()!!.playbackState != null) {
            return getController()!!.playbackState.state
        }
        return PlaybackStateCompat.STATE_NONE
    }

    /**
     * Example: a state of none or paused sends play; playing, buffering or any other state sends
     * pause; nothing is sent until a controller and transport controls exist.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.play_pause) {
            if (getState() == PlaybackStateCompat.STATE_NONE) {
                if (getController() != null && mTransportControls != null) {
                    mTransportControls!!.play()
                }
            } else if (getState() == PlaybackStateCompat.STATE_PAUSED) {
                if (getController() != null && mTransportControls != null) {
                    mTransportControls!!.play()
                }
            } else if (getController() != null && mTransportControls != null) {
                mTransportControls!!.pause()
            }
        }
    }

    /**
     * Only the paused state shows the play icon; every other state, stopped included, shows the
     * pause icon.
     */
    protected fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        if (state.state == PlaybackStateCompat.STATE_PAUSED) {
            mPlayPause!!.setImageResource(R.drawable.ic_vector_play)
        } else {
            mPlayPause!!.setImageResource(R.drawable.ic_vector_pause)
        }
    }

    protected fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // Do nothing here
    }

    /**
     * Runs from the connection callback once the browser has connected, when its session token can
     * be read.
     */
    protected fun onConnected() {
        try {
            connectToSession(mMediaBrowser!!.sessionToken)
        } catch (e: RemoteException) {
            Log.e(TAG, "${e}could not connect media controller")
        }
    }

    protected fun onMediaControllerConnected() {
    }

    /**
     * The layout must contain a view with id play_pause, or the !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mPlayPause = findViewById<ImageView>(R.id.play_pause)!!
        mPlayPause!!.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mMediaBrowser != null) {
            mMediaBrowser!!.disconnect()
        }
        Log.d(TAG, "Activity onStop")

        if (getController() != null) {
            getController()!!.unregisterCallback(mMediaControllerCallback)
        }
    }

    /**
     * Tears down any earlier connection and callback registration before starting a new browser,
     * so a restarted activity does not keep the old one.
     */
    override fun onStart() {
        super.onStart()
        if (mMediaBrowser != null) {
            mMediaBrowser!!.disconnect()
        }
        if (getController() != null) {
            getController()!!.unregisterCallback(mMediaControllerCallback)
        }
        startBrowser()
    }

    /**
     * Connecting is asynchronous; the outcome arrives through mConnectionCallback, and the null
     * hints bundle sends no extras to the service.
     */
    protected fun startBrowser() {
        mMediaBrowser = MediaBrowserCompat(
            this,
            ComponentName(
                this,
                AudioGuidePlayerService::class.java
            ), mConnectionCallback, null
        )
        mMediaBrowser!!.connect()
    }

    @LayoutRes
    protected fun getLayoutId(): Int {
        return R.layout.layout_simple_controller_activity
    }

    companion object {
        private val TAG = SimpleControllerActivity::class.java.simpleName

        /**
         * Runs once when the class is initialised, before any instance exists, so vector drawables
         * referenced from resources can load.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
