/*
 * Process-wide singleton that turns an art URL into a full bitmap and a 128-pixel square icon.
 * load answers at once from a 12-entry LRU cache. Otherwise it decodes on one background thread,
 * caches both bitmaps and calls back on the main thread. getCached reads only the big bitmap and
 * never starts a load.
 */
package image

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import app.imageloader.ImageLoader
import app.imageloader.MediaCache
import app.imageloader.PicassoProvider
import app.log.Logger
import io.realm.Realm
import java.util.concurrent.Executors

/**
 * Loads and keeps the artwork of the playing items (their album art URI): the image and a small
 * icon of it. Bundled or downloaded copies are used first, then the server.
 */
class ArtImageLoader private constructor() {

    interface Callback {
        fun onArtLoaded(artUrl: String, bitmap: Bitmap, icon: Bitmap)
    }

    /**
     * Each entry is a two-item array, indexed by BIG and ICON.
     */
    private val cache = LruCache<String, Array<Bitmap>>(MAX_ITEMS)
    /**
     * Loads run one after another. Two requests for the same URL can both miss the cache before
     * either finishes, so the image is decoded twice and the later put wins.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getCached(artUrl: String?): Bitmap? = artUrl?.let { cache.get(it)?.get(BIG) }

    fun load(artUrl: String?, callback: Callback) {
        if (artUrl.isNullOrEmpty()) return
        cache.get(artUrl)?.let {
            callback.onArtLoaded(artUrl, it[BIG], it[ICON])
            return
        }
        executor.execute {
            val bitmap = try {
                // The context comes from Realm, so callers need not pass one. If Realm returns
                // null, the !! throws, and the catch below turns that into a logged, skipped load.
                val context = Realm.getApplicationContext()!!
                MediaCache.getFileName(artUrl)?.let { ImageLoader.getBitmap(context, it) }
                    ?: PicassoProvider.getPicasso(context).load(artUrl).get()
            } catch (e: Exception) {
                Logger.warn("Can't load art %s: %s", artUrl, e.message)
                null
            } ?: return@execute
            // The icon is always scaled to 128 by 128, so art that is not square is stretched.
            val icon = Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true)
            cache.put(artUrl, arrayOf(bitmap, icon))
            mainHandler.post { callback.onArtLoaded(artUrl, bitmap, icon) }
        }
    }

    companion object {
        private const val MAX_ITEMS = 12
        private const val ICON_SIZE = 128
        private const val BIG = 0
        private const val ICON = 1

        private val instance = ArtImageLoader()

        @JvmStatic
        fun getInstance(): ArtImageLoader = instance
    }
}
