/*
 * Holds a fixed catalogue of Language entries, each built from a locale code, two string resource
 * ids and two flags, inside a companion object. A three-entry default list (English, Spanish,
 * French) and a thirteen-entry full list are shared and immutable. Lookups scan a list for an
 * exact locale string match. The default-list lookup falls back to English; the full-list lookups
 * fall back to an "undef" entry. currentLanguage derives from the process default Locale, while
 * isCurrentLocale instead compares against the language saved in AccessibilityPrefs, so the two
 * checks are independent.
 */
package app.imageloader

import android.content.Context
import app.storage.AccessibilityPrefs
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.Language
import java.util.Locale

class Languages {

    companion object {
        /**
         * Arguments are the locale code, the display-name string, the download-popup string and
         * two flags whose meaning lives in Language. Only French, English and Spanish set both
         * flags to true.
         */
        private val french = Language(
            "fr",
            R.string.lang_french,
            R.string.popup_download_french,
            true,
            true
        )
        private val english = Language(
            "en",
            R.string.lang_english,
            R.string.popup_download_english,
            true,
            true
        )
        private val spanish = Language(
            "es",
            R.string.lang_spanish,
            R.string.popup_download_spanish,
            true,
            true
        )
        private val german = Language(
            "de",
            R.string.lang_german,
            R.string.popup_download_german,
            false,
            false
        )
        private val italian = Language(
            "it",
            R.string.lang_italian,
            R.string.popup_download_italian,
            false,
            false
        )
        private val japanese = Language(
            "ja",
            R.string.lang_japanese,
            R.string.popup_download_japanese,
            false,
            false
        )
        private val korean = Language(
            "ko",
            R.string.lang_corean,
            R.string.popup_download_corean,
            false,
            false
        )
        private val polish = Language(
            "pl",
            R.string.lang_polish,
            R.string.popup_download_polish,
            false,
            false
        )
        private val portuguese = Language(
            "pt",
            R.string.lang_portugese,
            R.string.popup_download_portugese,
            false,
            false
        )
        private val russian = Language(
            "ru",
            R.string.lang_russian,
            R.string.popup_download_russian,
            false,
            false
        )
        private val ukrainian = Language(
            "uk",
            R.string.lang_ukrainian,
            R.string.popup_download_ukrainian,
            false,
            false
        )
        private val chinese = Language(
            "zh",
            R.string.lang_chinese,
            R.string.popup_download_chinese,
            false,
            false
        )
        private val arabic = Language(
            "ar",
            R.string.lang_arabic,
            R.string.popup_download_arabic,
            false,
            false
        )
        /**
         * "undef" appears in neither list, so no lookup ever matches it by locale; it is returned
         * only as the no-match fallback. Both of its string ids point to the same empty-item
         * resource.
         */
        private val undefined = Language(
            "undef",
            R.string.onboarding_languages_preferences_list_item_empty,
            R.string.onboarding_languages_preferences_list_item_empty,
            false,
            false
        )

        /**
         * Liste des langues selectionnées par defaut
         */
        private val defaultLanguages: List<Language> =
            listOf(
                english, spanish, french
            )

        /**
         * Liste de toutes les langues disponible dans la location
         */
        private val allLanguages: List<Language> =
            listOf(
                german, english, spanish, french, italian, polish, portuguese,
                russian, ukrainian, chinese, korean, japanese, arabic
            )

        /**
         * Helpers
         */
        fun findSupportedLanguage(currentLocale: String): Language {
            // Only the three default entries are searched. For example, "de" exists in the full
            // list but not here, so this returns English.
            for (language in getDefaultLanguages()) {
                if (language.locale == currentLocale) {
                    return language
                }
            }

            return getEnglish()
        }

        /**
         * Find a language for a locale
         */
        fun findLanguageForLocale(currentLocale: String): Language {
            // Matching is exact string equality, so "de" gives German, while a region-qualified
            // tag such as "pt-BR" matches nothing and gives the undefined entry.
            for (language in getAllLanguages()) {
                if (language.locale == currentLocale) {
                    return language
                }
            }
            return getUndefined()
        }

        /**
         * Find a language for a locale, if none found it returns
         * getUndefined()
         */
        fun findLanguageForLocaleOrUndef(currentLocale: String): Language {
            // The scan and fallback match findLanguageForLocale, so both return the same entry for
            // any input.
            for (language in getAllLanguages()) {
                if (language.locale == currentLocale) {
                    return language
                }
            }
            return getUndefined()
        }

        /**
         * Whether the locale is among the default languages locales
         */
        fun isSupportedLocale(currentLocale: String): Boolean {
            // Returns true exactly when findSupportedLanguage would find a match rather than
            // falling back to English.
            for (language in getDefaultLanguages()) {
                if (language.locale == currentLocale) {
                    return true
                }
            }
            return false
        }

        /**
         * renvoie les langues par defaut
         */
        fun getDefaultLanguages(): List<Language> {
            // The same list instance is returned on every call.
            return defaultLanguages
        }

        /**
         * Returns the Arabic language.
         */
        fun getArabic(): Language {
            return arabic
        }

        /**
         * Returns all languages available in the app.
         */
        fun getAllLanguages(): List<Language> {
            return allLanguages
        }

        /**
         * Returns the English language.
         */
        fun getEnglish(): Language {
            return english
        }

        /**
         * Returns the Undefined language.
         */
        fun getUndefined(): Language {
            return undefined
        }

        fun getTranslatedName(context: Context, currentLocale: String): String {

            // The name is resolved through the given context's resources, so it follows that
            // context's configuration.
            for (language in getAllLanguages()) {
                if (language.locale == currentLocale) {
                    return context.getString(language.translatedResId)
                }
            }
            // An unknown locale yields an empty string; the undefined entry's resource is never
            // used here.
            return ""
        }

        /**
         * The language of the process default locale, which LocaleManager sets when it wraps a
         * context.
         */
        val currentLanguage: Language
            get() = findLanguageForLocale(Locale.getDefault().language)

        /**
         * Function form of the property; it re-runs the lookup on every call, so it follows later
         * changes to the default Locale.
         */
        fun currentLanguage(): Language = currentLanguage

        fun isCurrentLocale(context: Context, locale: String): Boolean {
           // Reads the stored preference rather than Locale.getDefault(), so it can answer
           // differently from currentLanguage.
           return locale == AccessibilityPrefs.getLanguage(context)
        }

    }
}
