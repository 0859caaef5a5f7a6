/*
 * Resolves an image reference to pixels from three sources: bundled assets under images/, the copy
 * kept by MediaCache in storage, and finally the network when ConnectivityChecker reports a
 * connection. getBitmap decodes synchronously and tries storage before assets. The Picasso-based
 * loaders try assets first (the exact file name, then a .webp variant), then the cached file, then
 * the raw URL. loadImage, loadImageWithAttacher and loadImageWithError all delegate to
 * loadImageWithOptions, which can attach an error drawable and a callback that refreshes a
 * PhotoViewAttacher. loadResizedImage follows the same lookup but center-crops to a requested
 * size.
 */
package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.ImageView
import app.log.Logger
import app.imageloader.ConnectivityChecker as Connectivity
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import uk.co.senab.photoview.PhotoViewAttacher
import java.io.IOException

/**
 * Handle images loading from asset, cache or network.
 */

object ImageLoader {

    /**
     * Retrieve a bitmap from asset folder.
     */
    private fun loadAssetBitmap(context: Context, filePath: String): Bitmap? {
        val assetManager = context.assets
        return try {
            // use closes the stream even if decoding throws; decodeStream may still return null
            // for undecodable data, and that null passes straight through to the caller.
            assetManager.open("images/$filePath").use { bitmapStream ->
                BitmapFactory.decodeStream(bitmapStream)
            }
        } catch (ioe: IOException) {
            // A missing asset is logged at info level and reported as null, so getBitmap treats it
            // like any other absent image.
            Logger.info("Can't find image in asset: %s", filePath)
            null
        }
    }

    /**
     * Retrieve a bitmap from storage folder.
     */
    private fun loadStorageBitmap(context: Context, filePath: String): Bitmap? {
        val mediaCache = MediaCache
        // The file is decoded only when MediaCache reports it present; otherwise null comes back
        // without touching storage.
        return if(mediaCache.isImageAvailable(context, filePath)){
            return try {
                BitmapFactory.decodeFile(mediaCache.getImageFilePath(context, filePath))
            } catch (ioe: IOException) {
                Logger.info("Can't find image in storage: %s", filePath)
                null
            }
        } else {
            return null
        }
    }

    fun getBitmap(context: Context, filePath: String): Bitmap? {
        // Storage wins over assets: the asset folder is read only when the storage lookup yields
        // null, whether the file was absent or failed to decode.
        val bitmap = loadStorageBitmap(
            context,
            filePath
        )
        return bitmap ?: loadAssetBitmap(
            context,
            filePath
        )
    }

    fun loadImage(context: Context?, view: ImageView?, url: String?) {
        loadImageWithOptions(context, view, url)
    }

     /**
     * Load image in asset or in from the web.
     */
    fun loadImageWithOptions(
        context: Context?, view: ImageView?, url: String?, resError: Int = 0,
        attacher: PhotoViewAttacher? = null
    ) {
        // Any null argument or an empty url makes the call a no-op, leaving the view's current
        // content unchanged.
        if (context == null || view == null || url == null || url.isEmpty()) return

        var requestCreator: RequestCreator? = null
        val mediaCache = MediaCache

        val fileStem = mediaCache.getFileStem(url)
        // !! throws NullPointerException whenever MediaCache.getFileName returns null for this
        // url.
        val fileUrl = mediaCache.getFileName(url)!!
        // For example, a stem of "hall" gives the fallback asset name "hall.webp".
        val fileWebp = "$fileStem.webp"
        // Both names are checked under images/; null means neither the exact name nor the webp
        // variant is bundled.
        val fileLocalName = if (AssetFiles.exists(
                context,
                "images/" + fileUrl
            )
        ) {
            fileUrl
        } else {
            //check with webp extension
            if (AssetFiles.exists(
                    context,
                    "images/" + fileWebp
                )
            ) {
                fileWebp
            } else {
                null
            }
        }

        if (fileLocalName != null) {
            //if we have a local file load it
            requestCreator =
                PicassoProvider.getPicasso(context)
                    .load("file:///android_asset/images/" + fileLocalName)
        }

        // Cache and network are consulted only when no asset matched. Offline with no cached copy
        // leaves requestCreator null, so the safe calls below load nothing and apply no error
        // drawable.
        if(requestCreator==null) {
            if (mediaCache.isImageAvailable(context, url)) {
                requestCreator = PicassoProvider.getPicasso(context)
                    .load("file:" + mediaCache.getImageFilePath(context, url))
            } else {
                if (Connectivity.isConnected(context)) {
                    requestCreator = PicassoProvider.getPicasso(context).load(url)
                }
            }
        }

        // A resError of 0 means no error drawable is set.
        if (resError != 0)
            requestCreator?.error(resError)

        // The callback's success path lets a zoomable view's attacher recompute its layout for the
        // newly set drawable; with a null attacher it does nothing.
        requestCreator?.into(view, AttacherCallback(attacher))
    }

    fun loadImageWithAttacher(
        context: Context,
        imageView: ImageView,
        url: String?,
        photoViewAttacher: PhotoViewAttacher
    ) {
        loadImageWithOptions(context, imageView, url, 0, photoViewAttacher)
    }

    fun loadImageWithError(context: Context, imageView: ImageView, url: String?, resError: Int) {
        loadImageWithOptions(context, imageView, url, resError, null)
    }

    /**
     * Picasso calls this after the load finishes; only success has an effect, and errors are
     * ignored.
     */
    private class AttacherCallback(private val mPhotoViewAttacher: PhotoViewAttacher?) : Callback {
        override fun onSuccess() {
            mPhotoViewAttacher?.update()
        }

        override fun onError(e: Exception) {
            // No specific error processing
        }
    }

    fun loadResizedImage(
        context: Context?,
        view: ImageView?,
        url: String?,
        width: Int?,
        height: Int?
    ) {
        // isNullOrEmpty lets the compiler treat url as non-null from here on.
        if (context == null || view == null || url.isNullOrEmpty()) return

        val mediaCache = MediaCache

        val fileStem = mediaCache.getFileStem(url)
        val fileUrl = mediaCache.getFileName(url)!!
        val fileWebp = "$fileStem.webp"
        val fileLocalName = if (AssetFiles.exists(
                context,
                "images/" + fileUrl
            )
        ) {
            fileUrl
        } else {
            //check with webp extension
            if (AssetFiles.exists(
                    context,
                    "images/" + fileWebp
                )
            ) {
                fileWebp
            } else {
                null
            }
        }

        if (fileLocalName != null) {
            //if we have a local file load it
            PicassoProvider.getPicasso(context)
                .load("file:///android_asset/images/" + fileLocalName).centerCrop()
                .resize(width!!, height!!)
                .into(view)
            return
        }

        if (mediaCache.isImageAvailable(context, url)) {
            //if we have a local file load it
            PicassoProvider.getPicasso(context)
                .load("file:" + mediaCache.getImageFilePath(context, url)).centerCrop()
                .resize(width!!, height!!)
                .into(view)
            return
        }

        // Offline with no asset or cached copy, the method returns without touching the view.
        if (!Connectivity.isConnected(context)) return

        //load file from Internet
        PicassoProvider.getPicasso(context).load(url).centerCrop()
            .resize(width!!, height!!).into(view)
    }
}
