/*
 * Builds the MediaMetadataCompat entries the audio player uses: one for a bonus media of a POI and
 * one for a POI within a route. Both resolve the playable source through resolveSource. It prefers
 * a downloaded file, then a guide bundled in the assets, then the remote URL itself. The source is
 * stored under both a custom __SOURCE__ key and the standard media URI key.
 */
package app.imageloader

import android.content.Context
import android.os.Environment
import android.support.v4.media.MediaMetadataCompat
import app.storage.AccessibilityPrefs
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

object MediaMetadataFactory {

    private fun mediaSource(context: Context, pathId: Int, apiMedia: APIMedia): String =
        resolveSource(context, pathId, apiMedia.audioURLString)

    private fun placeSource(context: Context, pathId: Int, poi: APIPlace): String =
        resolveSource(context, pathId, poi.audioURLString)

    private fun resolveSource(context: Context, pathId: Int, urlString: String?): String {
        // A null URL, or one without a file name, gives an empty source rather than null.
        if (urlString == null) return ""
        val mediaId = MediaCache.getFileName(urlString) ?: return ""
        val language = AccessibilityPrefs.getContentLanguage(context)
        // This uses the same language-to-folder mapping as MediaCache.isGuideAvailable, so the
        // asset URI points where the existence check looked.
        val rawFile = if (language == "fr") "raw-fr" else if (language == "es") "raw-es" else "raw"

        // Example: content language es and a URL ending in /12.mp3 that is not downloaded but is
        // bundled give the android_asset URI for guides/raw-es/12.mp3.
        return when {
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
                MediaCache.isAudioCached(context, pathId, mediaId) ->
                MediaCache.getAudioFilePath(context, pathId, urlString)
            MediaCache.isGuideAvailable(context, mediaId) ->
                "file:///android_asset/guides/$rawFile/$mediaId"
            else -> urlString
        }
    }

    fun buildMediaMetadata(context: Context, pathId: Int, poi: APIPlace?, apiMedia: APIMedia): MediaMetadataCompat {
        val source = mediaSource(context, pathId, apiMedia)
        // The media id is the hash of the title, or 0 when there is no title. The album art falls
        // back to the POI image when the media's image URL is null or empty.
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, (apiMedia.title?.hashCode() ?: 0).toString())
            .putString("__SOURCE__", source)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, source)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, poi?.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, apiMedia.subtitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, if (apiMedia.imageURLString.isNullOrEmpty()) poi?.imageURLString else apiMedia.imageURLString)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, apiMedia.title)
            .build()
    }

    /**
     * The track number comes from the POI's number and the track count from the route's station
     * count, which lets players show the position within the route.
     */
    fun buildPlaceMetadata(context: Context, path: APIRoute, poi: APIPlace): MediaMetadataCompat {
        val source = placeSource(context, path.id, poi)
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, poi.id.toString())
            .putString("__SOURCE__", source)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, source)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, path.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, poi.imageCredit)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, poi.imageURLString)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, poi.title)
            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, poi.number.toLong())
            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, path.stations.size.toLong())
            .build()
    }
}
