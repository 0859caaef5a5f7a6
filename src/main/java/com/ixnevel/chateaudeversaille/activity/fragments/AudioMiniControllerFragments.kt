/*
 * A mini player bar for audio that shows a seek bar, the elapsed time and the total duration, and
 * sends play, pause and seek commands to the playback session. The base fragment inflates the
 * layout named by getLayoutId and pushes PlaybackProgress updates into setControllerProgress. That
 * method sets the seek bar's range and position and the two time labels. Dragging the seek bar
 * goes the other way, through onProgressChanged to the activity's MediaControllerCompat.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.View.OnClickListener
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.player.ui.SimpleMiniControllerFragment
import events.PlaybackProgress
import app.imageloader.DateFormatUtils

class AudioMiniControllerFragments : SimpleMiniControllerFragment(), OnSeekBarChangeListener,
    OnClickListener {

    private var mSeekBar: SeekBar? = null
    private var mCurrentPositionTextView: TextView? = null
    private var mDurationTextView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_bottom_controller_audio
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the paused and playing states act; in any other state a tap on the button does
            // nothing.
            R.id.play_pause -> if (getState() == PlaybackStateCompat.STATE_PAUSED) {
                playMedia()
            } else if (getState() == PlaybackStateCompat.STATE_PLAYING) {
                pauseMedia()
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set in setControllerProgress also reaches this callback, with fromUser false.
        // Skipping it keeps each progress update from being sent back as a seek.
        if (fromUser) {
            // Progress is in the same unit as PlaybackProgress.position, because the bar's max is
            // the duration. The call throws if the fragment is not attached to an activity.
            val controller = MediaControllerCompat.getMediaController(activity!!)
            controller?.transportControls?.seekTo(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //Nothing to do
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //Nothing to do
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mPlayPause = view.findViewById(R.id.play_pause)
        mPlayPause?.setOnClickListener(this)

        mCurrentPositionTextView = view.findViewById(R.id.current_position)
        mDurationTextView = view.findViewById(R.id.duration)

        mSeekBar = view.findViewById(R.id.seek_bar)
        mSeekBar?.thumb?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        mSeekBar?.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        mSeekBar?.setOnSeekBarChangeListener(this)
    }

    override fun setControllerProgress(playbackProgress: PlaybackProgress) {
        // The Long values are cut to Int. The max is set before the progress so the new position
        // is not clamped to the old range.
        mSeekBar!!.max = playbackProgress.duration.toInt()
        mSeekBar!!.progress = playbackProgress.position.toInt()
        mDurationTextView!!.text = DateFormatUtils.formatMinutesSeconds(playbackProgress.duration)
        mCurrentPositionTextView!!.text = DateFormatUtils.formatMinutesSeconds(playbackProgress.position)
    }
}
