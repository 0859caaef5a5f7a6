/*
 * Decides which media a route still lacks on the device and builds the dialogs that confirm a
 * download. isRouteDownloaded and collectRouteFiles walk the same items with the same tests: the
 * route image, then the promo images, then each station's audio, image and audio- or image-type
 * bonus media. The first gives a yes or no, and the second gives one AssetFile per missing item,
 * so an empty list matches a true answer. Audio is checked per route id and images by file name
 * alone. The two builders return MaterialDialog builders for the caller to finish and show.
 */
package app.imageloader

import android.app.Activity
import android.content.Context
import app.storage.AccessibilityPrefs
import app.units.bytesToMegabytes
import com.afollestad.materialdialogs.MaterialDialog
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.AssetFile
import com.ixnevel.chateaudeversaille.activity.model.FileType
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

class DownloadPrompts {
    companion object helper {

        /** True if the route image, the promo images and all POI assets are available locally. */
        fun isRouteDownloaded(context: Context, route: APIRoute): Boolean {
            // A null URL means the route has no image and cannot block the result. The checks stop
            // at the first missing item.
            if (route.imageURLString?.let { url -> needsImageDownload(context, url) } == true) return false
            if (!arePromoImagesCached(context, route)) return false
            for (poi in route.stations) {
                // Station audio is looked up in this route's own audio folder, so the same file
                // stored under another route still counts as missing.
                if (poi.audioURLString?.let { url -> needsAudioDownload(context, route.id, url) } == true) return false
                if (poi.imageURLString?.let { url -> needsImageDownload(context, url) } == true) return false
                if (!areBonusAssetsCached(context, route, poi)) return false
            }
            return true
        }

        /**
         * An empty URL never needs downloading. Otherwise the file must be neither downloaded nor
         * bundled with the app.
         */
        private fun needsAudioDownload(context: Context, pathId: Int, url: String): Boolean =
            url.isNotEmpty() && !MediaCache.isAudioAvailable(context, pathId, url)

        private fun needsImageDownload(context: Context, url: String): Boolean =
            url.isNotEmpty() && !MediaCache.isImageAvailable(context, url)

        /**
         * True when no promo has a non-empty image URL that is missing, so a route without promos
         * passes.
         */
        private fun arePromoImagesCached(context: Context, route: APIRoute): Boolean =
            route.promos.none { promo ->
                promo.imageURLString?.let { url -> needsImageDownload(context, url) } == true
            }

        private fun areBonusAssetsCached(context: Context, route: APIRoute, poi: APIPlace): Boolean =
            poi.bonus.none { bonus ->
                if (bonus.rawType != "audio" && bonus.rawType != "image") return@none false
                // A bonus fails the check as soon as one of its medias has missing audio or a
                // missing image.
                bonus.medias.any { media ->
                    (media.audioURLString?.let { url -> needsAudioDownload(context, route.id, url) } == true) ||
                        (media.imageURLString?.let { url -> needsImageDownload(context, url) } == true)
                }
            }

        /**
         * Returns a new mutable list that the caller may extend. Its order is the route image,
         * then the promos, then each station followed by its bonus files.
         */
        fun collectRouteFiles(context: Context, route: APIRoute): MutableList<AssetFile> {
            val assets = mutableListOf<AssetFile>()

            val routeImageUrl = route.imageURLString
            if (routeImageUrl != null && needsImageDownload(context, routeImageUrl)) {
                assets.add(AssetFile(routeImageUrl, route.id, route.imageSize, FileType.PathImage))
            }
            assets.addAll(collectPromoFiles(context, route))
            for (poi in route.stations) {
                val audioUrl = poi.audioURLString
                if (audioUrl != null && needsAudioDownload(context, route.id, audioUrl)) {
                    assets.add(AssetFile(audioUrl, route.id, poi.audioSize, FileType.PathAudio))
                }
                val imageUrl = poi.imageURLString
                if (imageUrl != null && needsImageDownload(context, imageUrl)) {
                    assets.add(AssetFile(imageUrl, route.id, poi.imageSize, FileType.PathImage))
                }
                assets.addAll(collectBonusFiles(context, route, poi))
            }
            return assets
        }

        /**
         * Each category adds up to two files, its on and off annotation images, when they are
         * missing. These get path id 0, a fixed size of 4096 rather than a size from the category,
         * and the ExtraImage type.
         */
        fun collectCategoryFiles(context: Context, categories: List<APICategory>): List<AssetFile> =
            categories.flatMap { category ->
                listOfNotNull(
                    category.annotationOnURLString?.takeIf { needsImageDownload(context, it) },
                    category.annotationOffURLString?.takeIf { needsImageDownload(context, it) }
                ).map { AssetFile(it, 0, 4096L, FileType.ExtraImage) }
            }

        /**
         * Promo images are tagged ExtraImage and carry the route id and the promo's own size.
         */
        private fun collectPromoFiles(context: Context, route: APIRoute): List<AssetFile> =
            route.promos.mapNotNull { promo ->
                promo.imageURLString?.takeIf { needsImageDownload(context, it) }
                    ?.let { AssetFile(it, route.id, promo.imageSize, FileType.ExtraImage) }
            }

        /**
         * Bonus audio becomes ExtraAudio and bonus images become ExtraImage, unlike the PathAudio
         * and PathImage types used for station media.
         */
        private fun collectBonusFiles(context: Context, route: APIRoute, poi: APIPlace): List<AssetFile> =
            poi.bonus
                .filter { it.rawType == "audio" || it.rawType == "image" }
                .flatMap { bonus ->
                    bonus.medias.flatMap { media ->
                        listOfNotNull(
                            media.audioURLString?.takeIf { needsAudioDownload(context, route.id, it) }
                                ?.let { AssetFile(it, route.id, media.audioSize, FileType.ExtraAudio) },
                            media.imageURLString?.takeIf { needsImageDownload(context, it) }
                                ?.let { AssetFile(it, route.id, media.imageSize, FileType.ExtraImage) }
                        )
                    }
                }

        /** Prompt asking the user to confirm downloading a path */
        fun buildDownloadPrompt(activity: Activity): MaterialDialog.Builder {
            // The prompt names the audio language the user chose in the accessibility preferences.
            val lang = AccessibilityPrefs.getAudioLanguage(activity)
            val audioLanguageName = Languages.getTranslatedName(activity, lang)

            return MaterialDialog.Builder(activity)
                    .title(R.string.path_download_popup_title)
                    .content(activity.getString(R.string.popup_download_body_lang, audioLanguageName))
                    .contentGravity(com.afollestad.materialdialogs.GravityEnum.START)
                    .titleColorRes(R.color.gold)
                    .contentColorRes(R.color.gold)
                    .backgroundColorRes(R.color.white)
                    .positiveText(R.string.path_download_popup_ok)
                    .positiveColorRes(R.color.gold)
                    .negativeText(R.string.path_download_popup_cancel)
                    .negativeColorRes(R.color.gold)
        }

        fun buildDownloadSizePrompt(activity: Activity, route: APIRoute): MaterialDialog.Builder {
            val lang = AccessibilityPrefs.getAudioLanguage(activity)
            val audioLanguageName = Languages.getTranslatedName(activity, lang)
            val routeLanguageName = Languages.getTranslatedName(activity, route.mainLanguage)
            val size = route.totalPathSize.bytesToMegabytes()
            // The megabyte value is formatted through a localized pattern string before it is
            // placed in the body.
            val totalSizeMb = String.format(activity.getString(R.string.path_downloaded_delete_size), size)

            // The names are compared after translation. When the chosen audio language matches the
            // route's main language, the body leaves out the language pair. Otherwise both names
            // are shown, for example Spanish audio on a French route.
            val body = if (audioLanguageName == routeLanguageName)
                activity.getString(R.string.popup_download_body_size, route.title, totalSizeMb)
            else activity.getString(R.string.popup_download_body_size_lang, audioLanguageName, routeLanguageName, route.title, totalSizeMb)

            return MaterialDialog.Builder(activity)
                    .title(R.string.path_download_popup_title)
                    .content(body)
                    .contentGravity(com.afollestad.materialdialogs.GravityEnum.START)
                    .titleColorRes(R.color.gold)
                    .contentColorRes(R.color.gold)
                    .backgroundColorRes(R.color.white)
                    .positiveText(R.string.path_download_popup_ok)
                    .positiveColorRes(R.color.gold)
                    .negativeText(R.string.path_download_popup_cancel)
                    .negativeColorRes(R.color.gold)
        }
    }
}
