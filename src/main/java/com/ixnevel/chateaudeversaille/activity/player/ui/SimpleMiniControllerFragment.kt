/*
 * Shows the current item's title, subtitle, thumbnail and progress beside a play/pause button, all
 * driven by the MediaControllerCompat the host activity has attached. In onStart the fragment
 * subscribes to the EventBus and, if the activity already holds a controller, onConnected pushes
 * the controller's current metadata and playback state through the same handlers before
 * registering mCallback for later changes; onStop undoes both. Progress comes from three sources
 * that overwrite each other: PlaybackProgress events, the state position when paused or stopped,
 * and a current-position entry in the metadata bundle. Button taps send play or pause through the
 * transport controls, and taps on the whole view go to the activity if it implements
 * LayoutClickListener.
 */
package com.ixnevel.chateaudeversaille.activity.player.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING
import android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR
import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixnevel.chateaudeversaille.activity.R
import events.PlaybackCompletedEvent
import events.PlaybackProgress
import image.ArtImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * A mini controller showing the current item, its progress and a play/pause button.
 */
open class SimpleMiniControllerFragment : Fragment() {
    /**
     * View fields are looked up in onViewCreated and stay null if the layout lacks the id; the
     * update methods check them before use.
     */
    protected var mPlayPause: ImageView? = null
    protected var mTitle: TextView? = null
    protected var mSubtitle: TextView? = null
    protected var mThumbnail: ImageView? = null
    protected var mProgress: ProgressBar? = null
    /**
     * Last art URL handed to setControllerThumbnail, compared with the next one so the same image
     * is not fetched again on every metadata update.
     */
    private var mArtUrl: String? = null
    /**
     * Reads the state afresh from the activity's controller on each tap, treating a missing
     * playback state as STATE_NONE.
     */
    private val mPlayPauseCallback: View.OnClickListener = View.OnClickListener {
        val activity = getActivity()!!
        val controller = MediaControllerCompat.getMediaController(activity)
        val stateObj = controller.playbackState
        val state = stateObj?.state ?: STATE_NONE
        if (isLogEnabled()) {
            Log.d(TAG, "Play button pressed, in state $state")
        }
        // Example: paused, stopped or none sends play; playing, buffering or connecting sends
        // pause; any other state, such as error, sends nothing.
        if (state == STATE_PAUSED || state == STATE_STOPPED || state == STATE_NONE) {
            playMedia()
        } else if (state == STATE_PLAYING || state == STATE_BUFFERING || state == STATE_CONNECTING) {
            pauseMedia()
        }
    }
    /**
     * Registered by onConnected and removed in onStop; both handlers forward to the fragment's own
     * methods.
     */
    private val mCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (isLogEnabled()) {
                Log.d(
                    TAG,
                    "Received metadata state change to mediaId=" + metadata?.getDescription()?.mediaId +
                            " song=" + metadata?.getDescription()?.title
                )
            }
            this@SimpleMiniControllerFragment.onMetadataChanged(metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            // Events may still arrive after the fragment has left its activity; returning here
            // keeps view code from running without one.
            if (getActivity() == null) {
                return
            }
            if (isLogEnabled()) {
                Log.d(TAG, "Received playback state change to state : " + state.state)
            }
            this@SimpleMiniControllerFragment.onPlaybackStateChanged(state)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    @LayoutRes
    protected open fun getLayoutId(): Int {
        return R.layout.layout_bottom_controller
    }

    /**
     * Example: STATE_PAUSED at position 45000 sets the play icon and moves the bar to 45000;
     * STATE_PLAYING or STATE_BUFFERING only shows the pause icon and leaves progress to the
     * events; STATE_ERROR logs its message and also shows pause.
     */
    private fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        if (isLogEnabled()) Log.d(TAG, "onPlaybackStateChanged " + state)
        if (getActivity() == null) {
            if (isLogEnabled()) {
                Log.w(
                    TAG,
                    "onPlaybackStateChanged called when getActivity null," +
                            "this should not happen if the callback was properly unregistered. Ignoring."
                )
            }
            return
        }
        if (state == null) {
            return
        }
        var enablePlay = false
        when (state.state) {
            STATE_PAUSED, STATE_STOPPED -> enablePlay = true
            STATE_NONE, STATE_PLAYING -> {}
            STATE_ERROR -> if (isLogEnabled()) {
                Log.e(TAG, "error playbackstate: " + state.errorMessage)
            }
        }
        if (enablePlay) {
            if (mPlayPause != null)
                mPlayPause!!.setImageDrawable(ContextCompat.getDrawable(getActivity()!!, R.drawable.vector_controller_play))
            if (mProgress != null)
                // The position is cast to Int for the ProgressBar; the max stays whatever an
                // earlier progress event or metadata update set.
                mProgress!!.progress = state.position.toInt()
        } else {
            if (mPlayPause != null)
                mPlayPause!!.setImageDrawable(ContextCompat.getDrawable(getActivity()!!, R.drawable.vector_controller_pause))
        }
    }

    /**
     * Returns STATE_NONE when there is no activity, no controller or no playback state yet.
     */
    fun getState(): Int {
        return if (getActivity() != null && (MediaControllerCompat.getMediaController((getActivity())!!) != null) &&
            (MediaControllerCompat.getMediaController((getActivity())!!).playbackState != null)
        ) {
            MediaControllerCompat.getMediaController((getActivity())!!).playbackState.state
        } else
            STATE_NONE
    }

    /**
     * Title and subtitle are read from the raw metadata bundle, the thumbnail from its
     * description, and progress only if the bundle carries a current position.
     */
    protected open fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        if (isLogEnabled()) {
            Log.d(TAG, "onMetadataChanged " + metadata)
        }
        if (getActivity() == null) {
            if (isLogEnabled()) {
                Log.w(
                    TAG, "onMetadataChanged called when getActivity null," +
                            "this should not happen if the callback was properly unregistered. Ignoring."
                )
            }
            return
        }
        if (metadata == null) {
            return
        }
        setControllerTitle(metadata.bundle)
        setControllerSubtitle(metadata.bundle)
        val description = metadata.description
        setControllerThumbnail(description)
        setControllerProgressFromMetadata(metadata.bundle)
    }

    /**
     * If the activity has not attached a controller yet, nothing is registered here, and
     * onConnected has to be called later once it has.
     */
    override fun onStart() {
        super.onStart()
        if (isLogEnabled()) Log.d(TAG, "onStart()")
        EventBus.getDefault().register(this)
        // If the media controller is already available, register the callback.
        if (MediaControllerCompat.getMediaController((getActivity())!!) != null) {
            onConnected()
        }
    }

    /**
     * Mirrors onStart: leaves the EventBus and removes the controller callback if a controller is
     * still attached.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        if (isLogEnabled()) Log.d(TAG, "onStop()")
        val controller = MediaControllerCompat.getMediaController((getActivity())!!)
        controller?.unregisterCallback(mCallback)
    }

    /**
     * Pushes the current metadata and state before registering, so the views are filled at once
     * rather than on the next change.
     */
    fun onConnected() {
        val activity = getActivity()!!
        val controller = MediaControllerCompat.getMediaController(activity)
        if (isLogEnabled()) Log.d(TAG, "onConnected, mediaController == null? : " + (controller == null))
        if (controller != null) {
            onMetadataChanged(controller.metadata)
            onPlaybackStateChanged(controller.playbackState)
            controller.registerCallback(this.mCallback)
        }
    }

    /**
     * Any of these ids may be absent from the layout chosen by getLayoutId; the matching field
     * then stays null and its updates are skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgress = view.findViewById(R.id.progress)
        mThumbnail = view.findViewById(R.id.thumbnail)
        mTitle = view.findViewById(R.id.title)
        mSubtitle = view.findViewById(R.id.artist)
        mPlayPause = view.findViewById(R.id.play_pause)

        if (mPlayPause != null) mPlayPause!!.setOnClickListener(mPlayPauseCallback)

        // Taps on the whole view are forwarded only when the host activity implements
        // LayoutClickListener; otherwise they are ignored.
        view.setOnClickListener { if (getActivity() != null && getActivity() is LayoutClickListener) (getActivity() as LayoutClickListener).onLayoutClick(view) }
    }

    /**
     * Delivered by EventBus between onStart and onStop; empties the bar but keeps its max.
     */
    @Subscribe
    fun onPlaybackCompletion(event: PlaybackCompletedEvent?) {
        if (mProgress != null) {
            mProgress!!.progress = 0
        }
    }

    /**
     * Example: duration 180000 and position 45000 set max 180000 and progress 45000, a bar one
     * quarter full.
     */
    @Subscribe
    open fun setControllerProgress(event: PlaybackProgress) {
        if (mProgress != null) {
            mProgress!!.max = event.duration.toInt()
            mProgress!!.progress = event.position.toInt()
        }
    }

    /**
     * Acts only when the bundle carries the __CURRENT_POSITION__ key; a missing duration entry
     * reads as 0 from Bundle.getLong, giving a max of 0.
     */
    protected fun setControllerProgressFromMetadata(metadata: Bundle?) {
        if (mProgress != null && metadata != null) {
            if (metadata.containsKey("__CURRENT_POSITION__")) {
                val position = metadata.getLong("__CURRENT_POSITION__")
                val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                mProgress!!.max = duration.toInt()
                mProgress!!.progress = position.toInt()
            }
        }
    }

    /**
     * A missing or empty subtitle hides the view with GONE, so it takes no space, and clears its
     * text.
     */
    protected fun setControllerSubtitle(metadata: Bundle) {
        if (mSubtitle != null) {
            if (!TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))) {
                mSubtitle!!.visibility = View.VISIBLE
                mSubtitle!!.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
            } else {
                mSubtitle!!.visibility = View.GONE
                mSubtitle!!.text = ""
            }
        }
    }

    /**
     * Image sources are tried in order: the bitmap carried in the description, then the loader's
     * cache, then an asynchronous load; nothing happens when the URL equals the last one,
     * including null after null.
     */
    protected fun setControllerThumbnail(metadata: MediaDescriptionCompat) {
        if (mThumbnail == null)
            return
        var artUrl: String? = null
        if (metadata.iconUri != null) {
            artUrl = metadata.iconUri.toString()
        }
        if (!TextUtils.equals(artUrl, mArtUrl)) {
            mArtUrl = artUrl
            var art: Bitmap? = metadata.iconBitmap
            val artLoader = ArtImageLoader.getInstance()
            if (art == null) {
                art = artLoader.getCached(mArtUrl)
            }
            if (art != null) {
                mThumbnail!!.visibility = View.VISIBLE
                mThumbnail!!.setImageBitmap(art)
            } else {
                artLoader.load(
                    artUrl,
                    object : ArtImageLoader.Callback {
                        // Shows the icon bitmap, not the full-size one.
                        override fun onArtLoaded(artUrl: String, bitmap: Bitmap, icon: Bitmap) {
                            if (isLogEnabled()) {
                                Log.d(
                                    TAG,
                                    "album art icon of w=" + icon.width + " h=" + icon.height
                                )
                            }
                            // The load can finish after the fragment is detached; isAdded guards
                            // the view update.
                            if (isAdded()) {
                                mThumbnail!!.visibility = View.VISIBLE
                                mThumbnail!!.setImageBitmap(icon)
                            }
                        }
                    })
            }
        }
    }

    /**
     * A missing or empty title clears the text but, unlike the subtitle, leaves the view visible.
     */
    protected open fun setControllerTitle(metadata: Bundle?) {
        if (mTitle != null && metadata != null) {
            if (!TextUtils.isEmpty(
                    metadata.getString(
                        MediaMetadataCompat.METADATA_KEY_TITLE
                    )
                )
            ) {
                mTitle!!.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
            } else {
                mTitle!!.text = ""
            }
        }
    }

    /**
     * Does nothing if no controller is attached, but the fragment must still be in an activity or
     * the !! throws.
     */
    protected fun pauseMedia() {
        val activity = getActivity()!!
        val controller = MediaControllerCompat.getMediaController(activity)
        if (controller != null && controller.transportControls != null) {
            controller.transportControls.pause()
        }
    }

    protected fun playMedia() {
        val activity = getActivity()!!
        val controller = MediaControllerCompat.getMediaController(activity)
        if (controller != null && controller.transportControls != null) {
            controller.transportControls.play()
        }
    }

    /**
     * Always true, so every log line guarded by it is written.
     */
    private fun isLogEnabled(): Boolean {
        return true
    }

    /**
     * Implemented by a host activity that wants to receive taps on the whole mini controller view.
     */
    interface LayoutClickListener {
        fun onLayoutClick(view: View)
    }

    companion object {
        private val TAG = SimpleMiniControllerFragment::class.java.simpleName
    }
}
