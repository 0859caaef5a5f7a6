/*
 * Builds Context objects whose resources resolve in a chosen language, using a LocaleList on API
 * 24 and above and a single locale below that. Callers give the language explicitly, take the
 * default from LanguagePreferences, or take the saved preference, and every wrap goes through
 * wrapWithLocale. Besides returning a new context, each wrap also changes process-wide defaults
 * (Locale, and LocaleList on API 24+), so later locale-sensitive formatting anywhere in the
 * process follows the last wrapped language.
 */
package app.storage

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import app.imageloader.Languages
import com.batch.android.Batch
import java.util.Locale

object LocaleManager {
    @TargetApi(Build.VERSION_CODES.N)
    private fun localizedContextApi24(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        val localeList = LocaleList(locale)
        LocaleList.setDefault(localeList)
        configuration.setLocales(localeList)
        configuration.setLayoutDirection(locale)

        return context.createConfigurationContext(configuration)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun localizedContextLegacy(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)

        return context.createConfigurationContext(configuration)
    }

    fun wrapWithDefaultLocale(context: Context): Context {
        return wrapWithLocale(context, LanguagePreferences.getDefaultLanguage(context))
    }

    fun wrapWithSavedLocale(context: Context): Context {
        val language = LanguagePreferences.getSavedLanguage(context)
        // When the saved language differs from the current one, the saved language is applied.
        // When they match, the default language from LanguagePreferences is applied instead, and
        // that need not be the saved one.
        return if (language != Languages.currentLanguage().locale) {
            wrapWithLocale(context, language)
        } else {
            wrapWithDefaultLocale(context)
        }
    }

    /**
     * Wraps the given context to return a localized version of the context
     *
     * @param context
     * The context to localize
     * @param language
     * The code of the language to use
     */
    fun wrapWithLocale(context: Context, language: String): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localizedContextApi24(context, language)
        } else {
            localizedContextLegacy(context, language)
        }
    }

    fun saveBatchLanguage(locale: Locale) {
        Batch.User.editor().setLanguage(locale.language).save()
    }
}
