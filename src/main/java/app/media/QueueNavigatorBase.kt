package app.media

import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

/**
 * Publishes the player's timeline as the media session's queue and handles skip to next, previous
 * and queue item. Subclasses describe each window of the playlist.
 */
abstract class QueueNavigatorBase(mediaSession: MediaSessionCompat) :
    TimelineQueueNavigator(mediaSession)
