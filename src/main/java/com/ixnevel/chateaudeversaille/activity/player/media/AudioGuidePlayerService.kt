/*
 * Runs audio playback for a media-browser service: an ExoPlayer is bound to a media session
 * through a session connector, and the application's metadata list is loaded as one concatenated
 * playlist. Controllers pick an item by media id; the service finds it in the application's list,
 * rebuilds the source, seeks to that item and writes the index back to the application. Player
 * events drive the notification, the foreground state and EventBus progress and completion events,
 * with progress posted once a second while playing. The preparer, the restore path and the
 * discontinuity listener share currentIndex, which is used to undo automatic moves to the next
 * item.
 */
package com.ixnevel.chateaudeversaille.activity.player.media

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.widget.Toast
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat

import auth.BasicAuth

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.ixnevel.chateaudeversaille.activity.R

import events.PlaybackCompletedEvent
import events.PlaybackProgress

import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.SupervisorJob

import mediasource.MediaSourceBuilder

import app.media.MediaLibraryProvider
import app.media.NotificationManager2

import app.log.Logger

class AudioGuidePlayerService : MediaBrowserServiceCompat() {

    /**
     * Whether startForeground has been called for the ongoing notification; it stops
     * onNotificationPosted from promoting the service twice and is cleared on pause and on cancel
     * so the next ongoing post promotes it again.
     */
    private var foregroundStarted = false
    private val job = SupervisorJob()

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var notificationManager: NotificationManager2

    /**
     * List last passed to loadPlaylist; QueueNavigator reads descriptions from it by window index,
     * so it must hold the same items, in the same order, as the prepared concatenated source.
     */
    private var playlist: List<MediaMetadataCompat> = emptyList()

    /**
     * Index of the chosen item in the application's metadata list, -1 while nothing is chosen;
     * onPositionDiscontinuity seeks back to it after automatic transitions.
     */
    private var currentIndex = -1

    private var currentMediaId: String? = null

    private val dataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            /* context = */ this,
            /* userAgent = */
            Util.getUserAgent(this@AudioGuidePlayerService, getString(R.string.app_name)),
            /* listener = */ null
        )
    }

    /**
     * Every request made through this factory carries an Authorization header built once, when the
     * lazy value is first read, from BasicAuth.basicHeader().
     */
    private val httpDataSourceFactory: DefaultHttpDataSource.Factory by lazy {
        DefaultHttpDataSource.Factory()
            .setUserAgent(
                Util.getUserAgent(
                    this@AudioGuidePlayerService,
                    getString(R.string.app_name)
                )
            )
            .setDefaultRequestProperties(mapOf("Authorization" to BasicAuth.basicHeader()))
    }

    private val audioAttributes : AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    private val playerListener = PlayerEventListener()

    /**
     * Built on first use, which in onCreate is the connector's setPlayer call; passing true with
     * the attributes lets the player manage audio focus, and the noisy flag pauses playback when
     * audio output becomes noisy, such as headphones being unplugged.
     */
    private val exoPlayer : ExoPlayer by lazy {
        SimpleExoPlayer.Builder(this).build().apply {
            setAudioAttributes(audioAttributes, true)
            setHandleAudioBecomingNoisy(true)
            addListener(playerListener)
        }
    }

    /**
     * Bound to the looper of the thread that creates the service, so the progress runnable runs
     * there.
     */
    private val handler = Handler()
    /**
     * Posts position and duration, then reschedules itself only while playback is requested and
     * the player is ready, so the chain ends by itself on pause, buffering or end.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            EventBus.getDefault().post(
                PlaybackProgress(
                    time = exoPlayer.currentPosition,
                    duration = exoPlayer.duration
                )
            )

            if (exoPlayer.playWhenReady  && exoPlayer.playbackState == Player.STATE_READY) {
                //post the runnable again in the handler after a delay of 1000ms
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Removing pending callbacks before posting keeps a single chain; calling this twice in a row
     * still yields one update per second, not two.
     */
    private fun beginProgressUpdates() {
        // Publish the media's current position right away
        EventBus.getDefault().post(
            PlaybackProgress(
                time = exoPlayer.currentPosition,
                duration = exoPlayer.duration
            )
        )
        // then keep publishing it every second while playing
        handler.removeCallbacks(progressRunnable)
        handler.postDelayed(progressRunnable, 1000)
    }

    /**
     * Stops the periodic progress updates.
     */
    private fun endProgressUpdates() {
        handler.removeCallbacks(progressRunnable)
    }

    /**
     * Stops the player, installs the whole list as the playlist and positions it on the given
     * item; if current is null or no source is built for it, the player is left stopped and empty.
     */
    private fun loadPlaylist(
        newPlaylist: List<MediaMetadataCompat>,
        current: MediaMetadataCompat?,
        playWhenReady: Boolean,
        position: Long
    ) {
        // indexOf compares by equality and gives -1 when the item is missing; with no current item
        // the index is 0. Example: five items with current third in the list gives windowIndex 2.
        val windowIndex = current?.let { newPlaylist.indexOf(it) } ?: 0
        playlist = newPlaylist
        exoPlayer.playWhenReady = playWhenReady
        // Stopping and clearing before preparing keeps old items out of the new timeline.
        exoPlayer.run { stop(); clearMediaItems() }

        // The block runs only when a source is built for the current item; the player is then
        // prepared with a source concatenated from the whole list.
        current?.let { MediaSourceBuilder.createMediaSource(it, dataSourceFactory, httpDataSourceFactory) }?.run {
            this@AudioGuidePlayerService.currentIndex = windowIndex
            persistIndex(windowIndex)
            val mediaSource = MediaSourceBuilder.createConcatenatingSource(newPlaylist, dataSourceFactory, httpDataSourceFactory)
            exoPlayer.prepare(mediaSource)
            // Example: seekTo(2, C.TIME_UNSET) starts the third window at its default position.
            exoPlayer.seekTo(windowIndex, position)
        }
    }

    /**
     * Reloads the item whose media id the application kept, paused, so a recreated service shows
     * the same item; if several entries share the id, the last match wins because the loop does
     * not stop.
     */
    private fun restoreCurrentItem() {
        val app = application as? MediaLibraryProvider ?: return
        val mediaId = app.mediaId ?: return

        var item: MediaMetadataCompat? = null
        app.metadataList.forEachIndexed { index, e ->
            if (e.description.mediaId == mediaId) {
                this@AudioGuidePlayerService.currentMediaId = mediaId
                this@AudioGuidePlayerService.currentIndex = index
                item = e
            }
        }

        item?.let {
            // Duration here is whatever the player reports before the new source is prepared.
            EventBus.getDefault().post(
                PlaybackProgress(
                    time = 0,
                    duration = exoPlayer.duration
                )
            )

            loadPlaylist(app.metadataList, it, playWhenReady = false, position = C.TIME_UNSET)
        }

    }

    /**
     * A null index is stored as -1, the same value currentIndex uses for no selection.
     */
    private fun persistIndex(index: Int?) {
        (application as? MediaLibraryProvider)?.setCurrentIndex(index ?: -1)
    }

    /**
     * Window indices line up with playlist positions because the source is concatenated from that
     * same list.
     */
    private inner class QueueNavigator(mediaSession: MediaSessionCompat) :
        TimelineQueueNavigator(mediaSession) {
        override fun getMediaDescription(
            player: Player,
            windowIndex: Int
        ): MediaDescriptionCompat {
            return playlist[windowIndex].description
        }
    }

    /**
     * Only preparing or playing by media id is advertised to controllers; the other prepare
     * callbacks do nothing.
     */
    private inner class PlaybackPreparerImpl : MediaSessionConnector.PlaybackPreparer {

        override fun getSupportedPrepareActions() =
            PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID


        override fun onPrepare(playWhenReady: Boolean) {
            /*Nothing to do*/
        }

        /**
         * currentMediaId is cleared first, so an id not found in the list leaves it null and
         * leaves the player untouched, while currentIndex keeps its previous value.
         */
        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            val app = application as? MediaLibraryProvider ?: return

            currentMediaId = null
            var item: MediaMetadataCompat? = null
            app.metadataList.forEachIndexed { index, e ->
                if (e.description.mediaId == mediaId) {
                    currentMediaId = mediaId
                    currentIndex = index
                    item = e
                }
            }

            item?.let {
                EventBus.getDefault().post(
                    PlaybackProgress(
                        time = 0,
                        duration = exoPlayer.duration
                    )
                )

                loadPlaylist(app.metadataList, it, playWhenReady, position = C.TIME_UNSET)
            }
        }

        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
            /*Not implemented*/
        }

        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
            /*Nothing to do*/
        }

        override fun onCommand(
            player: Player,
            command: String,
            extras: Bundle?,
            cb: ResultReceiver?
        ): Boolean {
            /*Nothing to do*/
            return false
        }

    }

    private inner class PlayerEventListener : Player.Listener {

        /**
         * Ready shows the notification; when paused it also stops progress updates and leaves the
         * foreground while keeping the notification, so it can be swiped away; when playing it
         * starts the updates. Any state not listed hides the notification.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            when (playbackState) {

                Player.STATE_READY -> {
                    notificationManager.showNotificationForPlayer(exoPlayer)

                    if (playbackState == Player.STATE_READY) {

                        if (!playWhenReady) {
                            // When paused allow swiping notification away and stop updating the progress
                            endProgressUpdates()
                            foregroundStarted = false
                            stopForeground(false)
                        } else beginProgressUpdates()

                    }
                }

                Player.STATE_BUFFERING -> notificationManager.showNotificationForPlayer(exoPlayer)

                // On end the player returns to the start of the current window paused, and
                // listeners get a completion event followed by a zero position, so the UI shows
                // the item reset.
                Player.STATE_ENDED -> {

                    endProgressUpdates()

                    EventBus.getDefault().post(PlaybackCompletedEvent())

                    //reset position to startPosition (which is 0 by default)
                    exoPlayer.seekTo(0)

                    EventBus.getDefault().post(
                        PlaybackProgress(
                            time = 0,
                            duration = exoPlayer.duration
                        )
                    )

                    //stop when end of playlist reached
                    exoPlayer.playWhenReady = false
                    notificationManager.hideNotification()
                }

                else -> notificationManager.hideNotification()
            }
        }

        /**
         * Listeners get zero progress so the UI resets; the toast names the error type and the
         * cause's message, and a type not listed keeps the generic text.
         */
        override fun onPlayerError(playbackError: PlaybackException) {
            val error = playbackError as ExoPlaybackException

            EventBus.getDefault().post(
                PlaybackProgress(
                    time = 0,
                    duration = 0
                )
            )

            var message = getString(R.string.error_exoplayer, "generic")
            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> {
                    message = getString(R.string.error_exoplayer, "TYPE_SOURCE: " + error.sourceException.message)
                    Logger.warn("exoplayer error TYPE_SOURCE: %s", error.sourceException.message)
                }
                ExoPlaybackException.TYPE_RENDERER -> {
                    message = getString(R.string.error_exoplayer, "TYPE_RENDERER: " + error.rendererException.message)
                    Logger.warn("exoplayer error TYPE_RENDERER: %s", error.rendererException.message)
                }
                ExoPlaybackException.TYPE_UNEXPECTED -> {
                    message = getString(R.string.error_exoplayer, "TYPE_UNEXPECTED: " + error.unexpectedException.message)
                    Logger.warn("exoplayer error TYPE_UNEXPECTED: %s", error.unexpectedException.message)
                }
                ExoPlaybackException.TYPE_REMOTE -> {
                    message = getString(R.string.error_exoplayer, "TYPE_REMOTE: " + error.message)
                    Logger.warn("exoplayer error TYPE_REMOTE: %s", error.message)
                }
            }
            Toast.makeText(this@AudioGuidePlayerService, message, Toast.LENGTH_LONG).show()
        }

        /**
         * Example: with currentIndex 2, the item ends and the player moves on to window 3 by
         * itself; playback is paused and sent back to window 2 at position 0. Seeks and skips from
         * controllers take the other branch and become the new current index, which is also stored
         * in the application.
         */
        override fun onPositionDiscontinuity(reason: Int) {

            val latestIndex = exoPlayer.currentWindowIndex

            //if automatically switched to another window, stay on the current item
            if(reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION)
            {
                if (latestIndex != currentIndex) {
                    exoPlayer.playWhenReady = false
                    exoPlayer.seekTo(currentIndex, 0)

                    EventBus.getDefault().post(
                        PlaybackProgress(
                            time = 0,
                            duration = exoPlayer.duration
                        )
                    )
                }
            }
            //otherwise remember the new window index
            else {
                currentIndex = latestIndex
                persistIndex(currentIndex)
            }
        }
    }

    private inner class NotificationListenerImpl : PlayerNotificationManager.NotificationListener {

        /**
         * A cancelled notification takes the service out of the foreground, removes the
         * notification and stops the service.
         */
        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            stopForeground(true)
            foregroundStarted = false
            stopSelf()
        }

        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
            // The service is started explicitly before startForeground so it stays alive after
            // clients unbind; this happens once per ongoing period, guarded by foregroundStarted.
            if (ongoing && !foregroundStarted) {
                ContextCompat.startForegroundService(
                    applicationContext,
                    Intent(applicationContext, this@AudioGuidePlayerService.javaClass)
                )
                startForeground(notificationId, notification)
                foregroundStarted = true
            }
        }
    }

    /**
     * Every client gets the same root, with no check of package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null)
    

    /**
     * parentMediaId is not read; every request gets the application's full media item list.
     */
    override fun onLoadChildren(
        parentMediaId: String,
        result: MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        (application as? MediaLibraryProvider)?.run {
            result.sendResult(mediaItems)
        }
    }

    /**
     * Order matters: the session must exist before its token is published and passed to the
     * notification manager, and the player must be bound to the connector before the notification
     * and the restore step use it.
     */
    override fun onCreate() {
        super.onCreate()

        /***************************************
         * Intent that opens the app from the media session
         ***************************************/
        val launchIntent = packageManager
            ?.getLaunchIntentForPackage(this@AudioGuidePlayerService.packageName)

        // On Android M and above the intent is created immutable; below that no flags are passed.
        // With no launch intent the session has no activity.
        val mediaSessionActivityIntent: PendingIntent? =
            if (null != launchIntent)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.getActivity(
                        this@AudioGuidePlayerService,
                        0,
                        launchIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                else
                    PendingIntent.getActivity(
                        this@AudioGuidePlayerService,
                        0,
                        launchIntent,
                        0
                    )
        else null

        mediaSession = MediaSessionCompat(this, "MusicService").apply {

            setSessionActivity(mediaSessionActivityIntent)

            isActive = true
        }

        // Publishing the token is what lets browser clients connect to this session.
        sessionToken = mediaSession.sessionToken

        notificationManager = NotificationManager2(
            this,
            mediaSession.sessionToken,
            NotificationListenerImpl()
        )

        mediaSessionConnector = MediaSessionConnector(mediaSession).apply {
            setPlaybackPreparer(PlaybackPreparerImpl())
            setQueueNavigator(QueueNavigator(mediaSession))
            setPlayer(exoPlayer)
        }

        notificationManager.showNotificationForPlayer(exoPlayer)

        /***************************************
         * In case service is restored, reload
         ***************************************/
        restoreCurrentItem()
    }

    /**
     * The session is made inactive and released, the job is cancelled, and the listener is removed
     * before the player is released so no callbacks reach a released player.
     */
    override fun onDestroy() {
        mediaSession.run {
            isActive = false
            release()
        }

        job.cancel()

        exoPlayer.removeListener(playerListener)
        exoPlayer.release()

    }

    /**
     * Clearing the player when the task is swiped away ends the ongoing notification, and the
     * stored index is set to -1.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        //remove ongoing notification if any
        exoPlayer.run { stop(); clearMediaItems() }

        //reset last position
        persistIndex(null)
    }

    companion object

}
