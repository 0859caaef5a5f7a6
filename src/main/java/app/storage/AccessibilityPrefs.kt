/*
 * Every value goes through LanguagePreferences.prefs, so these flags live in the same preference
 * file as the language keys. Language getters delegate to LanguagePreferences, and several methods
 * are alternative names returning the same stored value. The nested object and the
 * JvmStatic/JvmField members let Java callers reach these functions without going through
 * Companion. Setters here use apply, so the write to disk is asynchronous while later reads in the
 * process already see the new value.
 */
package app.storage

import android.content.Context

/**
 * Accessibility mode and text size, per-launch flags, search state, and the language values of
 * [app.storage.LanguagePreferences] (same preference file and keys).
 */
class AccessibilityPrefs private constructor() {

    /**
     * The language values under the names some callers use.
     */
    object LanguagePreferences {
        /**
         * JvmStatic lets Java call AccessibilityPrefs.LanguagePreferences.getLanguage(context)
         * directly; it returns the app language.
         */
        @JvmStatic
        fun getLanguage(context: Context): String = app.storage.LanguagePreferences.getLanguage(context)

        @JvmStatic
        fun getPreferencesName(): String = app.storage.LanguagePreferences.getPreferencesName()
    }

    companion object {
        /**
         * INSTANCE and instance both hold the companion itself, so Java code using either name
         * calls the same functions.
         */
        @JvmField
        val INSTANCE = this

        @JvmField
        val instance = this

        /**
         * These keys share one file with LanguagePreferences' keys, so a new key here must not
         * reuse one of those names.
         */
        private const val accessibilityModeKey = "ACCESSIBILITY_MODE"
        private const val textSizeKey = "TEXT_SIZE"
        private const val largeTextKey = "LARGE_TEXT"
        private const val geolocAskedKey = "GEOLOC_ASKED"
        private const val backgroundGeolocAskedKey = "BACKGROUND_GEOLOC_ASKED"
        private const val searchTutoShownKey = "SEARCH_TUTO_SHOWN"
        private const val searchQueryKey = "SEARCH_QUERY"

        /** Middle of AccessibilityActivity's sizes (14 to 19 sp). */
        private const val defaultTextSize = 16

        /**
         * Returns the CASTLE_PREFERENCES file, the same one LanguagePreferences writes.
         */
        private fun prefs(context: Context) = app.storage.LanguagePreferences.prefs(context)

        // Languages

        fun getLanguage(context: Context): String = app.storage.LanguagePreferences.getAppLanguage(context)

        /**
         * Same value as getLanguage: the saved app language, else the device language.
         */
        fun getSavedLanguage(context: Context): String = app.storage.LanguagePreferences.getAppLanguage(context)

        /**
         * Saved audio language, else the device language, just like getContentLanguage.
         */
        fun getAudioLanguage(context: Context): String = app.storage.LanguagePreferences.getAudioLanguage(context)

        /** The language of the audio guides. */
        fun getContentLanguage(context: Context): String = app.storage.LanguagePreferences.getAudioLanguage(context)

        /** Once onboarding is done, the onboarding screen opens on the languages page. */
        fun shouldShowLanguagesPreferences(context: Context): Boolean =
            app.storage.LanguagePreferences.isOnboardingDone(context)

        /**
         * This write goes through LanguagePreferences, which uses commit, so it is synchronous,
         * unlike the other setters here.
         */
        fun setOnboardingDone(context: Context, done: Boolean) =
            app.storage.LanguagePreferences.setOnboardingDone(context, done)

        // Per-launch flags

        fun setLargeText(context: Context, largeText: Boolean) {
            prefs(context).edit().putBoolean(largeTextKey, largeText).apply()
        }

        /**
         * False until setGeolocAsked(true), so a fresh install counts as not asked.
         */
        fun isGeolocAsked(context: Context): Boolean = prefs(context).getBoolean(geolocAskedKey, false)

        fun setGeolocAsked(context: Context, asked: Boolean) {
            prefs(context).edit().putBoolean(geolocAskedKey, asked).apply()
        }

        /**
         * A separate flag from the foreground one, also false until set.
         */
        fun isBackgroundGeolocAsked(context: Context): Boolean =
            prefs(context).getBoolean(backgroundGeolocAskedKey, false)

        fun setBackgroundGeolocAsked(context: Context, asked: Boolean) {
            prefs(context).edit().putBoolean(backgroundGeolocAskedKey, asked).apply()
        }

        // Accessibility mode

        fun isModeEnabled(context: Context): Boolean = prefs(context).getBoolean(accessibilityModeKey, false)

        fun setModeEnabled(context: Context, enabled: Boolean) {
            prefs(context).edit().putBoolean(accessibilityModeKey, enabled).apply()
        }

        /**
         * isEnabled, isAccessibilityModeEnabled and isAccessibilityMode all read
         * ACCESSIBILITY_MODE, false by default.
         */
        fun isEnabled(context: Context): Boolean = isModeEnabled(context)

        fun isAccessibilityModeEnabled(context: Context): Boolean = isModeEnabled(context)

        fun isAccessibilityMode(context: Context): Boolean = isModeEnabled(context)

        // Text size (sp)

        fun getTextSize(context: Context): Int = prefs(context).getInt(textSizeKey, defaultTextSize)

        /**
         * Stores the size as given; getTextSize returns 16 until a size has been saved.
         */
        fun saveTextSize(context: Context, size: Int) {
            prefs(context).edit().putInt(textSizeKey, size).apply()
        }

        /**
         * Both paragraph size getters return the one saved text size.
         */
        fun getParagraphTextSize(context: Context): Int = getTextSize(context)

        fun paragraphTextSize(context: Context): Int = getTextSize(context)

        // Schedules cache, written by LanguagePreferences.setLastScheduleUpdate / setSchedules

        fun getLastScheduleTime(context: Context): Long =
            prefs(context).getLong(app.storage.LanguagePreferences.lastScheduleUpdateKey, 0L)

        /**
         * With no cached schedules, the missing value becomes an empty string instead of null.
         */
        fun getCachedSchedules(context: Context): String =
            prefs(context).getString(app.storage.LanguagePreferences.schedulesKey, null) ?: ""

        // Search

        fun isSearchTutoShown(context: Context): Boolean = prefs(context).getBoolean(searchTutoShownKey, false)

        fun setSearchTutoShown(context: Context, shown: Boolean) {
            prefs(context).edit().putBoolean(searchTutoShownKey, shown).apply()
        }

        /**
         * A null query passed to putString removes the key, so getSearchQuery then returns an
         * empty string.
         */
        fun saveSearchQuery(context: Context, query: String?) {
            prefs(context).edit().putString(searchQueryKey, query).apply()
        }

        /**
         * Empty string when no query is saved.
         */
        fun getSearchQuery(context: Context): String = prefs(context).getString(searchQueryKey, null) ?: ""

        /** Forgets the saved search query. */
        fun clear(context: Context) {
            // Removes only the search query; the tutorial flag and all other values stay.
            prefs(context).edit().remove(searchQueryKey).apply()
        }

        /** Leaving the search screen forgets the saved query. */
        fun onSearchClosed(context: Context) = clear(context)
    }
}
