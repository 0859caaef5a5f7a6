package app.storage

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/**
 * App and audio languages, onboarding state, cached schedules and the drawer hint, kept in one
 * preference file. AccessibilityPrefs reads the same keys.
 */
object LanguagePreferences {

    private const val preferencesName = "CASTLE_PREFERENCES"

    internal const val appLanguageKey = "APP_LANGUAGE"
    internal const val audioLanguageKey = "AUDIO_LANGUAGE"
    internal const val onboardingDoneKey = "ONBOARDING_DONE"
    internal const val lastScheduleUpdateKey = "LAST_SCHEDULE_UPDATE"
    internal const val schedulesKey = "SCHEDULES"
    internal const val openDrawerKey = "OPEN_DRAWER"

    fun getPreferencesName(): String = preferencesName

    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    /**
     * Until a language is saved, the device language stands in (the process default locale at
     * start).
     */
    fun getAppLanguage(context: Context): String =
        prefs(context).getString(appLanguageKey, null) ?: Locale.getDefault().language

    fun setAppLanguage(context: Context, language: String) {
        prefs(context).edit().putString(appLanguageKey, language).commit()
    }

    fun getDefaultLanguage(context: Context): String = getAppLanguage(context)

    fun getSavedLanguage(context: Context): String = getAppLanguage(context)

    fun getLanguage(context: Context): String = getAppLanguage(context)

    fun getAudioLanguage(context: Context): String =
        prefs(context).getString(audioLanguageKey, null) ?: Locale.getDefault().language

    fun setAudioLanguage(context: Context, language: String) {
        prefs(context).edit().putString(audioLanguageKey, language).commit()
    }

    fun isOnboardingDone(context: Context): Boolean =
        prefs(context).getBoolean(onboardingDoneKey, false)

    fun setOnboardingDone(context: Context, done: Boolean) {
        prefs(context).edit().putBoolean(onboardingDoneKey, done).commit()
    }

    fun setLastScheduleUpdate(context: Context, timeInMillis: Long) {
        prefs(context).edit().putLong(lastScheduleUpdateKey, timeInMillis).apply()
    }

    fun setSchedules(context: Context, json: String) {
        prefs(context).edit().putString(schedulesKey, json).apply()
    }

    /**
     * True once, so the drawer opens by itself on the first home screen that sees downloads
     * running.
     */
    fun shouldOpenDrawer(context: Context): Boolean {
        val open = prefs(context).getBoolean(openDrawerKey, true)
        if (open) {
            prefs(context).edit().putBoolean(openDrawerKey, false).apply()
        }
        return open
    }
}
