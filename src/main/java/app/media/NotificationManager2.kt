/*
 * Builds an ExoPlayer PlayerNotificationManager whose content comes from the media session, read
 * through a MediaControllerCompat on the same token, rather than from the Player it is given.
 * showNotificationForPlayer attaches a player so the manager posts and updates the notification,
 * and hideNotification detaches it. The inner adapter reads the title, subtitle and artwork URI
 * each time the manager asks, so the notification follows whatever metadata the session publishes.
 */
package app.media

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.ixnevel.chateaudeversaille.activity.MediaNotificationReceiver
import com.ixnevel.chateaudeversaille.activity.R
import image.ArtImageLoader

/**
 * The media-style notification of the playback service: title and subtitle of the current item,
 * its artwork, the transport actions. A tap on it reaches MediaNotificationReceiver, which opens
 * the player.
 */
class NotificationManager2(
    private val context: Context,
    sessionToken: MediaSessionCompat.Token,
    notificationListener: PlayerNotificationManager.NotificationListener
) {

    /**
     * The adapter's methods all query this controller's current metadata, so they ignore their
     * Player argument.
     */
    private val controller = MediaControllerCompat(context, sessionToken)

    private val notificationManager: PlayerNotificationManager =
        PlayerNotificationManager.Builder(context, NOTIFICATION_ID, CHANNEL_ID)
            .setChannelNameResourceId(R.string.notification_channel_player)
            .setChannelDescriptionResourceId(R.string.notification_channel_player)
            .setMediaDescriptionAdapter(DescriptionAdapter())
            .setNotificationListener(notificationListener)
            .setSmallIconResourceId(R.drawable.ic_notification_icon)
            .build().apply {
                // Ties the media-style notification to the same session the controller reads.
                setMediaSessionToken(sessionToken)
            }

    fun showNotificationForPlayer(player: Player) {
        // Once a player is attached, the manager keeps the notification in step with that player's
        // state; a later call with another player switches to it.
        notificationManager.setPlayer(player)
    }

    fun hideNotification() {
        // Detaching the player with null makes the manager take the notification down.
        notificationManager.setPlayer(null)
    }

    private inner class DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * The title cannot be null here, so missing metadata gives an empty title; the subtitle
         * below may stay null.
         */
        override fun getCurrentContentTitle(player: Player): CharSequence =
            controller.metadata?.description?.title ?: ""

        override fun getCurrentContentText(player: Player): CharSequence? =
            controller.metadata?.description?.subtitle

        override fun createCurrentContentIntent(player: Player): PendingIntent {
            // FLAG_IMMUTABLE exists from API 23 (M), so older versions get only
            // FLAG_UPDATE_CURRENT.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
            // Request code 0 with the same Intent yields one shared PendingIntent, which
            // FLAG_UPDATE_CURRENT refreshes instead of duplicating.
            return PendingIntent.getBroadcast(
                context, 0, Intent(context, MediaNotificationReceiver::class.java), flags
            )
        }

        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            // No icon URI in the metadata means no large icon at all.
            val artUrl = controller.metadata?.description?.iconUri?.toString() ?: return null
            val loader = ArtImageLoader.getInstance()
            // A cached bitmap is returned at once; otherwise the load starts, null is returned,
            // and the notification shows no artwork until the callback supplies it.
            return loader.getCached(artUrl) ?: run {
                loader.load(artUrl, object : ArtImageLoader.Callback {
                    override fun onArtLoaded(artUrl: String, bitmap: Bitmap, icon: Bitmap) {
                        // Only the full bitmap is passed on; the second bitmap from the loader is
                        // not used.
                        callback.onBitmap(bitmap)
                    }
                })
                null
            }
        }
    }

    companion object {
        /**
         * A fixed id makes each post replace the previous notification rather than add another.
         */
        private const val NOTIFICATION_ID = 0xb339
        private const val CHANNEL_ID = "audio_guide_player"
    }
}
