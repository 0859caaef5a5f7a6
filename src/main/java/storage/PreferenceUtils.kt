package storage

import android.content.Context
import app.storage.Analytics

/**
 * The player's names for values kept by [Analytics].
 */
object PreferenceUtils {

    /** Whether the user is near the site, as the visit statistic reports it. */
    @JvmStatic
    fun setGeolocTracking(context: Context, nearby: Boolean) = Analytics.setUserNearby(context, nearby)

    @JvmStatic
    fun recordTimestamp(context: Context?, timeInMillis: Long, key: String) =
        Analytics.saveTimestamp(context, timeInMillis, key)
}
