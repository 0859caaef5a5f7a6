package app.viewmodel

import android.app.Application
import app.imageloader.Languages as LanguageNames
import app.storage.LocaleManager
import java.util.Locale

/**
 * ViewModel for confirming the language selection during onboarding.
 */
class LanguageConfirmViewModel(application: Application) : BaseLanguageViewModel(application) {

    /**
     * Applies the selected language and fetches information.
     * Moves to step 4 when the audio language is not supported.
     */
    fun applySelectedLanguage() {
        // The !! throws when pendingLanguage is null; an unsupported audio language stops at step
        // 4 before any locale or Realm change.
        if (!LanguageNames.isSupportedLocale(pendingLanguage.value?.locale!!)) {
            step.value = 4
            return
        }

        // A null selection returns silently, leaving step unchanged.
        val locale = selectedLanguage.value?.locale ?: return

        LocaleManager.saveBatchLanguage(Locale(locale))
        configureRealm(locale)
        loadInformation(locale, pendingLanguage.value?.locale!!, 5, false)
    }
}
