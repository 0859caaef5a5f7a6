package app.imageloader

import android.content.Context
import java.io.IOException

/**
 * Files bundled in the app's assets.
 */
object AssetFiles {

    /** True when the asset at [path] (e.g. "images/photo.jpg") can be opened. */
    fun exists(context: Context, path: String): Boolean {
        return try {
            context.assets.open(path).close()
            true
        } catch (e: IOException) {
            false
        }
    }
}
