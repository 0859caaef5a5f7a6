package data

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import app.imageloader.MediaMetadataFactory
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

/**
 * Holds the playlist that the application publishes to the playback service (MediaLibraryProvider)
 * and what it was built from: the current route, place and bonus media.
 *
 * A route playlist has one item per station, in the route's order, with the station id as media
 * id. A media playlist has the one bonus media, with the hash of its title as media id. The screens
 * load a playlist, then call playFromMediaId with the id of the item to play.
 */
class ApiRepository {

    private var route: APIRoute? = null
    private var place: APIPlace? = null
    private var media: APIMedia? = null

    /** The places of a route playlist, in the order of metadataList. Empty for a media playlist. */
    private var places: List<APIPlace> = emptyList()

    private var currentIndex = -1

    var metadataList: List<MediaMetadataCompat> = emptyList()
        private set

    val mediaItems: MutableList<MediaBrowserCompat.MediaItem>
        get() = metadataList.mapTo(ArrayList()) {
            MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }

    /** The media id of the current item, or an empty string when there is none. */
    val mediaId: String
        get() = metadataList.getOrNull(currentIndex)?.description?.mediaId ?: ""

    val currentRoute: APIRoute?
        get() = route

    val currentPlace: APIPlace?
        get() = place

    /** The bonus media being played, or null when the playlist is a route's (or a place's) audio. */
    val currentMedia: APIMedia?
        get() = media

    fun setCurrentPlace(currentPlace: APIPlace?) {
        place = currentPlace
    }

    /**
     * Called by the service when it moves to another item; the current place follows it in a route
     * playlist. -1 means no current item.
     */
    fun setCurrentIndex(index: Int) {
        currentIndex = index
        places.getOrNull(index)?.let { place = it }
    }

    /**
     * Makes the playlist of the route's stations. Without a route the playlist holds the current
     * place alone.
     */
    fun loadRoute(context: Context, route: APIRoute?) {
        val current = place
        val playlistRoute = route ?: APIRoute().apply { current?.let { stations.add(it) } }
        this.route = route
        media = null
        places = ArrayList(playlistRoute.stations)
        metadataList = places.map { MediaMetadataFactory.buildPlaceMetadata(context, playlistRoute, it) }
        currentIndex = places.indexOfFirst { it.id == current?.id }
    }

    /**
     * Makes the playlist of one bonus media of the current place. pathId names the route whose
     * downloaded files may hold the media.
     */
    fun loadMedia(context: Context, media: APIMedia, pathId: Int?) {
        this.media = media
        places = emptyList()
        metadataList = listOf(MediaMetadataFactory.buildMediaMetadata(context, pathId ?: 0, place, media))
        currentIndex = 0
    }

    /**
     * Forgets the bonus media and its playlist.
     */
    fun stop() {
        media = null
        places = emptyList()
        metadataList = emptyList()
        currentIndex = -1
    }
}
