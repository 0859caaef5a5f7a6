package app.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Values the statistics are built from: start timestamps (ms) under the screens' keys, the visit
 * start (s), whether the user is on site, and the events kept after a failed send.
 */
object Analytics {

    private const val preferencesName = "ANALYTICS_PREFERENCES"

    private const val launchTimeKey = "visit_started_at"
    private const val onSiteKey = "on_site"
    private const val eventsKey = "events"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    // One timestamp store, written under the names the screens use

    @JvmStatic
    fun saveTimestamp(context: Context?, timeInMillis: Long, key: String) {
        context ?: return
        prefs(context).edit().putLong(key, timeInMillis).apply()
    }

    @JvmStatic
    fun saveLong(context: Context?, timeInMillis: Long, key: String) = saveTimestamp(context, timeInMillis, key)

    @JvmStatic
    fun recordStartTime(context: Context?, timeInMillis: Long, key: String) = saveTimestamp(context, timeInMillis, key)

    @JvmStatic
    fun recordStart(context: Context?, timeInMillis: Long, key: String) = saveTimestamp(context, timeInMillis, key)

    @JvmStatic
    fun recordTimestamp(context: Context?, timeInMillis: Long, key: String) = saveTimestamp(context, timeInMillis, key)

    @JvmStatic
    fun recordTime(context: Context?, timeInMillis: Long, key: String) = saveTimestamp(context, timeInMillis, key)

    @JvmStatic
    fun putLong(context: Context?, timeInMillis: Long, key: String) = saveTimestamp(context, timeInMillis, key)

    @JvmStatic
    fun getTimestamp(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    // Visit

    /** Launch time in seconds. */
    @JvmStatic
    fun setLaunchTime(context: Context, timeInSeconds: Long) {
        prefs(context).edit().putLong(launchTimeKey, timeInSeconds).apply()
    }

    @JvmStatic
    fun getVisitStartedAt(context: Context): Long = prefs(context).getLong(launchTimeKey, 0L)

    @JvmStatic
    fun setUserNearby(context: Context, nearby: Boolean) {
        prefs(context).edit().putBoolean(onSiteKey, nearby).apply()
    }

    @JvmStatic
    fun isOnSite(context: Context): Boolean = prefs(context).getBoolean(onSiteKey, false)

    // Events kept for a later batch, as comma-separated JSON objects

    @JvmStatic
    fun saveEvent(context: Context, json: String?) {
        if (json.isNullOrEmpty()) return
        val saved = getEvents(context)
        prefs(context).edit().putString(eventsKey, if (saved.isEmpty()) json else "$saved,$json").commit()
    }

    @JvmStatic
    fun getEvents(context: Context): String = prefs(context).getString(eventsKey, null) ?: ""

    @JvmStatic
    fun clearEvents(context: Context) {
        prefs(context).edit().remove(eventsKey).commit()
    }
}
