/*
 * Decides the start path from the onboarding flag. A first launch seeds both language preferences
 * from the device language, configures Realm and goes to step 3 with no network call. Later
 * launches configure Realm from the stored app language and load information with success step 6
 * and forced route downloads.
 */
package app.viewmodel

import android.app.Application
import app.imageloader.Languages as LanguageNames
import app.map.MapHelper
import app.storage.LanguagePreferences
import java.util.Locale

/**
 * ViewModel for the Startup screen.
 */
class StartupViewModel(application: Application) : BaseLanguageViewModel(application) {

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Initializes the app on startup.
     */
    fun initializeApp() {
        // copyMapData is passed as the callback given to loadOfflineRegions.
        MapHelper.loadOfflineRegions(getApplication()) {
            MapHelper.copyMapData(getApplication())
        }

        val onboardingCompleted = LanguagePreferences.isOnboardingDone(getApplication())

        if (!onboardingCompleted) {
            // Default to system language
            val deviceLang = Locale.getDefault().language
            LanguagePreferences.setAppLanguage(
                getApplication(),
                LanguageNames.findSupportedLanguage(deviceLang).locale
            )
            LanguagePreferences.setAudioLanguage(
                getApplication(),
                LanguageNames.findLanguageForLocale(deviceLang).locale
            )
            configureRealm(LanguagePreferences.getAppLanguage(getApplication()))
            step.value = 3
        } else {
            val appLanguage = LanguagePreferences.getAppLanguage(getApplication())
            val audioLanguage = LanguagePreferences.getAudioLanguage(getApplication())
            configureRealm(appLanguage)
            // Because successStep is 6 and the error path also sets 6, this always ends at step 6
            // once the request finishes.
            loadInformation(appLanguage, audioLanguage, 6, true)
        }
    }
}
