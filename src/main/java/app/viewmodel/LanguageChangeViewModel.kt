package app.viewmodel

import android.app.Application
import app.imageloader.Languages as LanguageNames
import app.storage.LanguagePreferences
import app.storage.LocaleManager
import java.util.Locale

/**
 * ViewModel for changing the app and audio languages.
 * Both choices are kept in separate LiveData until [applyLanguageChange] is called.
 */
class LanguageChangeViewModel(application: Application) : BaseLanguageViewModel(application) {

    init {
        step.value = 1
    }

    /**
     * Checks if both the selected app language and the audio language are set and defined.
     */
    fun hasPendingLanguageChange(): Boolean {
        return selectedLanguage.value != null &&
                selectedLanguage.value != LanguageNames.getUndefined() &&
                pendingLanguage.value != null &&
                pendingLanguage.value != LanguageNames.getUndefined()
    }

    /**
     * Persists both language choices and kicks off a background data refresh.
     * Does NOT navigate — the UI observes [step] transitions instead.
     */
    fun applyLanguageChange() {
        if (!hasPendingLanguageChange()) return
        val appLocale = selectedLanguage.value?.locale ?: return

        // configureRealm runs before loadInformation, which saves alerts and information through
        // RealmRepository.
        LocaleManager.saveBatchLanguage(Locale(appLocale))
        configureRealm(appLocale)
        selectedLanguage.value?.let {
            LanguagePreferences.setAppLanguage(getApplication(), it.locale)
        }
        pendingLanguage.value?.let {
            LanguagePreferences.setAudioLanguage(getApplication(), it.locale)
        }

        // pendingLanguage was checked non-null at the top; with forceDownload false, step 6
        // replaces step 5 when all routes are present.
        loadInformation(appLocale, pendingLanguage.value?.locale!!, 5, false)
    }

    /**
     * Reloads the stored app and audio languages. The app language is left undefined
     * when it differs from the audio language, unless [forceInitAudio] is set.
     */
    fun refreshLanguages(forceInitAudio: Boolean) {
        val appLang = LanguageNames.findSupportedLanguage(
            LanguagePreferences.getAppLanguage(getApplication())
        )
        pendingLanguage.value = LanguageNames.findLanguageForLocale(
            LanguagePreferences.getAudioLanguage(getApplication())
        )
        language.value = LanguageNames.findLanguageForLocale(
            LanguagePreferences.getAudioLanguage(getApplication())
        )
        // Example: stored app language fr with audio de gives the undefined language unless
        // forceInitAudio, so hasPendingLanguageChange stays false until the user picks.
        selectedLanguage.value = if (appLang != pendingLanguage.value && !forceInitAudio) {
            LanguageNames.getUndefined()
        } else {
            appLang
        }
    }
}
