package app.media;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.List;

/**
 * Interface to be implemented by classes which can provide media content for playback.
 */
public interface MediaLibraryProvider {
    /**
     * Returns Id of the playlist
     *
     * @return id of the playlist
     */
    String getMediaId();

    /**
     * Returns list of media items to be used for displaying contents of the playlist
     *
     * @return list of media items
     */
    List<MediaBrowserCompat.MediaItem> getMediaItems();

    /**
     * Returns list of metadata for the playlist
     *
     * @return list of metadata
     */
    List<MediaMetadataCompat> getMetadataList();

    /**
     * Sets current media item index within playlist
     *
     * @param currentIndex current index in the playlist
     */
    void setCurrentIndex(int currentIndex);
}
