/*
 * Locates route media on the device. Downloaded files sit under the app's external files
 * directory, in audio/<pathId>/ for audio and in one shared image/ folder for images, and bundled
 * files sit in the app assets under images/ and guides/. Every lookup keys on the last URL segment
 * from getFileName, so two URLs that end in the same name resolve to the same file. The
 * availability checks try the downloaded copy first and then the bundled asset. The directory
 * getters create missing folders as a side effect.
 */
package app.imageloader

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import app.storage.AccessibilityPrefs
import java.io.File
import java.io.IOException
import java.io.InputStream
import files.FileUtils

class MediaCache {
    companion object helper {

        fun isAudioCached(context: Context, pathId: Int, url: String?): Boolean {
            if (url == null || TextUtils.isEmpty(url)) return false
            // Downloaded files live on external storage, so an unmounted volume reports nothing
            // cached.
            val state = Environment.getExternalStorageState()

            if (Environment.MEDIA_MOUNTED != state) {
                return false
            }
            // Calling getAudioDir creates the route folder if it is absent.
            val dir = getAudioDir(context, pathId)
            if (!dir.exists()) {
                return false
            }
            return File(dir, getFileName(url)).exists()
        }

        /**
         * True if the audio is cached locally or bundled with the app.
         */
        fun isAudioAvailable(context: Context, pathId: Int, url: String): Boolean {
            if (isAudioCached(context, pathId, url)) {
                return true
            }
            return isGuideAvailable(context, url)
        }

        /**
         * True if there is no image, or if the image is cached locally or bundled with the app.
         */
        fun isImageAvailable(context: Context, fullUrl: String?): Boolean {
            // A null URL means there is no image. That counts as available, so nothing is queued
            // for download.
            if (fullUrl == null) return true
            if (hasCachedImage(context, fullUrl)) return true
            return hasBundledImage(context, fullUrl)
        }

        fun getAudioDir(context: Context, pathId: Int): File {
            val dir = File(getAudioDirPath(context, pathId))
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        }

        fun getAudioDirPath(context: Context, pathId: Int): String =
                context.getExternalFilesDir(null).toString() + "/audio/" + pathId + "/"

        /**
         * Example: path id 7 and a URL ending in /tour/intro.mp3 give <external files
         * dir>/audio/7/intro.mp3.
         */
        fun getAudioFilePath(context: Context, pathId: Int, fullUrl: String): String =
                context.getExternalFilesDir(null).toString() + "/audio/" + pathId + "/" + getFileName(fullUrl)

        fun getImageFilePath(context: Context, fullUrl: String): String =
                context.getExternalFilesDir(null).toString() + "/image/" + getFileName(fullUrl)

        /**
         * Returns true if this image has been bundled with the app.
         */
        private fun hasBundledImage(context: Context, fullUrl: String): Boolean {
            if (TextUtils.isEmpty(fullUrl)) return false

            val manager = context.resources.assets
            // The asset is opened only to test that it exists, and the stream is closed straight
            // away.
            var open: InputStream?
            try {
                // The following line throws IOException if file does not exist.
                open = manager.open("images/" + getFileName(fullUrl))
            } catch (e: IOException) {
                return false // image not available
            }

            try {
                open?.close() // if nothing threw, we can close the stream
            } catch (e: IOException) {
                // closing failure is ignored
            }
            return true // image exists
        }

        fun isGuideAvailable(context: Context, url: String): Boolean {
            if (TextUtils.isEmpty(url)) return false

            val manager = context.resources.assets
            var open: InputStream?
            try {
                var language = AccessibilityPrefs.getContentLanguage(context)
                // Content language fr maps to guides/raw-fr, es maps to guides/raw-es, and any
                // other value maps to guides/raw.
                language = if (language == "fr") "raw-fr" else if (language == "es") "raw-es" else "raw"
                open = manager.open("guides/$language/${getFileName(url)}")
            } catch (e: IOException) {
                return false // guide not available
            }

            try {
                open?.close() // if nothing threw, we can close the stream
            } catch (e: IOException) {
                // closing failure is ignored
            }
            return true // guide exists
        }

        private fun hasCachedImage(context: Context, fullUrl: String): Boolean {
            if (TextUtils.isEmpty(fullUrl)) return false

            val state = Environment.getExternalStorageState()

            if (Environment.MEDIA_MOUNTED != state) {
                return false
            }
            // getImageDir creates the shared image folder if it is absent, before the existence
            // check runs.
            val dir = getImageDir(context)
            if (!dir.exists()) {
                return false
            }
            return File(dir, getFileName(fullUrl)).exists()
        }

        fun getImageDir(context: Context): File {
            val dir = File(getImageDirPath(context))
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        }

        fun getImageDirPath(context: Context) =
                context.getExternalFilesDir(null).toString() + "/image/"

        /**
         * Deletes the route's whole audio folder. Images stay because the image folder is shared
         * by all routes.
         */
        fun clearRouteAudio(context: Context, route: APIRoute) {
            val dir = File(getAudioDirPath(context, route.id))
            FileUtils.deleteRecursive(dir)
        }

        /**
         * Returns everything after the last slash, or the whole string if it has no slash. For
         * example, a/b/c.mp3 gives c.mp3, and an empty string gives null.
         */
        fun getFileName(url: String): String? {
            var name: String? = null
            if (!TextUtils.isEmpty(url)) {
                name = url.substring(url.lastIndexOf('/') + 1)
            }
            return name
        }

        /** File name without extension, or null if the file name has no extension. */
        fun getFileStem(url: String): String? {
            if (!TextUtils.isEmpty(url)) {
                val name = url.substring(url.lastIndexOf('/') + 1)

                // Only the last dot counts, so x/a.b.mp3 gives a.b, and x/track with no dot gives
                // null.
                if (name.lastIndexOf('.') != -1) {
                    return name.substring(0, name.lastIndexOf('.'))
                }
            }
            return null
        }
    }
}
