package mediasource

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/**
 * Builds the player's media sources from the playlist metadata. The "__SOURCE__" key holds a
 * downloaded file path, a bundled asset URI (file:///android_asset/...) or a server URL; server
 * URLs go through the HTTP factory, which carries the Authorization header.
 */
object MediaSourceBuilder {

    private const val SOURCE_KEY = "__SOURCE__"

    /**
     * Returns null when the item has no source.
     */
    fun createMediaSource(
        metadata: MediaMetadataCompat,
        dataSourceFactory: DefaultDataSourceFactory,
        httpDataSourceFactory: DefaultHttpDataSource.Factory
    ): MediaSource? {
        val source = metadata.getString(SOURCE_KEY)
        if (source.isNullOrEmpty()) return null
        return createSource(Uri.parse(source), dataSourceFactory, httpDataSourceFactory)
    }

    /**
     * One window per item, in the playlist's order. An item without a source keeps its window
     * (so that indices line up with the playlist) and fails only if it is played.
     */
    fun createConcatenatingSource(
        playlist: List<MediaMetadataCompat>,
        dataSourceFactory: DefaultDataSourceFactory,
        httpDataSourceFactory: DefaultHttpDataSource.Factory
    ): MediaSource {
        val concatenating = ConcatenatingMediaSource()
        playlist.forEach {
            concatenating.addMediaSource(
                createMediaSource(it, dataSourceFactory, httpDataSourceFactory)
                    ?: createSource(Uri.EMPTY, dataSourceFactory, httpDataSourceFactory)
            )
        }
        return concatenating
    }

    private fun createSource(
        uri: Uri,
        dataSourceFactory: DefaultDataSourceFactory,
        httpDataSourceFactory: DefaultHttpDataSource.Factory
    ): MediaSource {
        val factory: DataSource.Factory =
            if (uri.scheme == "http" || uri.scheme == "https") httpDataSourceFactory else dataSourceFactory
        return ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri))
    }
}
