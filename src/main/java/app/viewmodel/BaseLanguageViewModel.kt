/*
 * Holds the language selection state shared by its subclasses and drives a numbered step value
 * that the UI observes. Subclasses call configureRealm to point Realm's default configuration at
 * the per-language information file, then call loadInformation. That method sets step 2, fetches
 * alerts and then information off the main thread, and stores both through RealmRepository. It
 * then picks the next step on the main thread. Every subscription goes into disposables, which
 * onCleared clears.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ixnevel.chateaudeversaille.activity.database.RealmModuleClass
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage as Alert
import com.ixnevel.chateaudeversaille.activity.model.Information
import com.ixnevel.chateaudeversaille.activity.model.Language
import app.repository.InformationRepository
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.ArrayList
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.data.RealmRepository
import app.imageloader.AssetFileUtils
import app.imageloader.Languages as LanguageNames
import app.log.Logger
import app.storage.LanguagePreferences
import t2.DownloadManager

/**
 * Base ViewModel for all language-related operations.
 * Contains shared dependencies, state, and common logic used by subclasses.
 */
abstract class BaseLanguageViewModel(application: Application) :
    AndroidViewModel(application) {

    // ── Shared LiveData fields ──────────────────────────────────────────────────
    val step = MutableLiveData<Int>()
    val selectedLanguage = MutableLiveData<Language>() // App language
    val pendingLanguage = MutableLiveData<Language>() // Audio language
    val language = MutableLiveData<Language>() // Stored audio language

    // ── Shared dependencies ─────────────────────────────────────────────────────
    protected val disposables = CompositeDisposable()
    val informationRepository = InformationRepository(application)

    /**
     * Both audio fields come from the stored audio preference, while the app language is matched
     * separately against the supported list. Subclass init blocks run after this one and can
     * overwrite the values.
     */
    init {
        step.value = 1
        language.value = LanguageNames.findLanguageForLocale(
            LanguagePreferences.getAudioLanguage(getApplication())
        )
        selectedLanguage.value = LanguageNames.findSupportedLanguage(
            LanguagePreferences.getAppLanguage(getApplication())
        )
        pendingLanguage.value = LanguageNames.findLanguageForLocale(
            LanguagePreferences.getAudioLanguage(getApplication())
        )
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ── Shared setup/cleanup ────────────────────────────────────────────────────
    // ═══════════════════════════════════════════════════════════════════════════

    override fun onCleared() {
        // Disposes any load still running, so its callbacks no longer write to step after the
        // ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ── Shared information loading ──────────────────────────────────────────────
    // ═══════════════════════════════════════════════════════════════════════════

    protected fun loadInformation(
        appLang: String,
        audioLang: String,
        successStep: Int,
        forceDownload: Boolean
    ) {
        // Set synchronously before the request starts, so the caller must be on the main thread
        // for setValue.
        step.value = 2
        // The alerts and information fetches, the preference write and the alert save all run on
        // the IO scheduler. Only the final callbacks move to the main thread, where step can be
        // set.
        disposables.add(
            informationRepository.fetchAlerts(appLang)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { completeLanguageSetup(appLang, audioLang, it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { information -> onInformationLoaded(forceDownload, successStep, information) },
                    { onInformationError(it) }
                )
        )
    }

    /**
     * Receives the alerts from fetchAlerts and returns the source whose Information reaches
     * onInformationLoaded.
     */
    private fun completeLanguageSetup(
        appLanguage: String,
        audioLanguage: String,
        alerts: ArrayList<Alert>
    ): Single<Information> {
        // Set before fetchInformation runs, so onboarding counts as done even if that fetch later
        // fails.
        LanguagePreferences.setOnboardingDone(getApplication(), true)
        RealmRepository.saveAlerts(alerts)
        return informationRepository.fetchInformation(appLanguage, audioLanguage)
    }

    /**
     * With forceDownload, missing routes are enqueued and the step is always successStep. Without
     * it, the step is 6 when every route is downloaded, otherwise successStep. For example, (5,
     * false) gives 6 or 5, and (6, true) always gives 6.
     */
    private fun onInformationLoaded(
        forceDownload: Boolean,
        successStep: Int,
        information: Information
    ) {
        RealmRepository.saveInformation(information)
        if (forceDownload) {
            DownloadManager.getInstance().enqueueMissingRoutes(getApplication())
            step.value = successStep
        } else {
            // Go straight to step 6 when the routes are already downloaded
            if (DownloadManager.getInstance().isAllRoutesDownloaded(getApplication())) {
                step.value = 6
            } else {
                step.value = successStep
            }
        }
    }

    /**
     * A failure in either fetch ends at step 6, the same as a success, but nothing is saved to
     * Realm.
     */
    private fun onInformationError(error: Throwable) {
        Logger.debug(error.localizedMessage)
        DownloadManager.getInstance().isAllRoutesDownloaded(getApplication())
        step.value = 6
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ── Shared Realm configuration ──────────────────────────────────────────────
    // ═══════════════════════════════════════════════════════════════════════════

    protected fun configureRealm(appLanguage: String) {
        // Only "fr" and "es" get their own files; any other code, such as "de", uses the English
        // file.
        val realmFile = when (appLanguage) {
            "fr" -> "information_fr.realm"
            "es" -> "information_es.realm"
            else -> "information_en.realm"
        }
        val current = Realm.getDefaultConfiguration()
        // The configuration is replaced only when none exists or the file name differs, so
        // repeated calls for the same language keep the current one. deleteRealmIfMigrationNeeded
        // drops the file instead of migrating on a schema mismatch.
        if (current == null || current.realmFileName != realmFile) {
            Realm.setDefaultConfiguration(
                RealmConfiguration.Builder()
                    .compactOnLaunch(RealmRepository.realmConfig)
                    .name(realmFile)
                    .modules(RealmModuleClass())
                    .allowWritesOnUiThread(true)
                    .deleteRealmIfMigrationNeeded()
                    .build()
            )
        }
        // The file is copied from the assets into the files directory under the same name only
        // when it is not already there.
        if (!AssetFileUtils.isFileInFilesDir(getApplication(), realmFile)) {
            AssetFileUtils.copyAssetToFiles(getApplication(), realmFile, realmFile)
            AssetFileUtils.deleteStaleFiles(getApplication(), realmFile)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ── Shared language setters ─────────────────────────────────────────────────
    // ═══════════════════════════════════════════════════════════════════════════

    fun setSelectedLanguage(lang: Language) {
        // Skipping equal values avoids re-notifying observers with an unchanged language.
        if (lang != selectedLanguage.value) {
            selectedLanguage.value = lang
        }
    }

    fun setPendingLanguage(lang: Language) {
        if (lang != pendingLanguage.value) {
            pendingLanguage.value = lang
        }
    }

    companion object
}
