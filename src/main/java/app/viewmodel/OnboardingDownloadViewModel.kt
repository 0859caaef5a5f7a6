/*
 * Computes, once at creation, which routes are not yet downloaded and their sizes. It exposes
 * these together with two toggles as an immutable state, and each setter replaces the whole state
 * while keeping the other flag. startDownload turns the toggles into a list of route ids for
 * DownloadManager and moves step from 1 to 2.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.data.RealmRepository
import app.imageloader.Languages as LanguageNames
import app.imageloader.RoutePlaceLabels
import app.storage.LanguagePreferences
import app.storage.OfflinePathStore
import t2.DownloadManager
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList

class OnboardingDownloadViewModel(application: Application) : AndroidViewModel(application) {

    val state = MutableLiveData<OnboardingDownloadScreen>()
    val step = MutableLiveData<Int>()

    private val language = LanguageNames.findLanguageForLocale(LanguagePreferences.getAudioLanguage(getApplication()))

    private val disposables = CompositeDisposable()

    /**
     * Ids of the routes that were not downloaded when the ViewModel was created.
     */
    private val routeIds = ArrayList<Int>()
    private var staSize = 0L;
    private var totalSize = 0L;

    init {
        // Example: with undownloaded routes sized 100 (the apartment route) and 250, staSize is
        // 100, totalSize is 350, and both ids are collected.
        for (route in RealmRepository.routesCopy) {
            route ?: continue

            if (!OfflinePathStore.isDownloaded(getApplication(), route.id)) {
                // staSize stays 0 when the apartment route is already downloaded or not in the
                // list.
                if (route.id == RoutePlaceLabels.apartmentRouteId) {
                    staSize = route.totalPathSize.toLong()
                    totalSize += staSize
                } else {
                    totalSize += route.totalPathSize
                }
                routeIds.add(route.id)
            }
        }
        step.value = 1

        // The initial state has the apartment toggle on and the all toggle off.
        state.value = OnboardingDownloadScreen(
            staIncluded = language.builtInAppartement,
            sizeSta = staSize,
            downloadSta = true,
            sizeAll = totalSize,
            downloadAll = false
        )
    }

    fun startDownload() {
        val downloadAll = state.value?.downloadAll ?: false
        val downloadSta = state.value?.downloadSta ?: false

        val selectedRouteIds = mutableListOf<Int>()
        // The downloadAll choice takes precedence over downloadSta. With both off, an empty list
        // is enqueued and the step still becomes 2.
        if (downloadAll) {
            selectedRouteIds.addAll(routeIds)
        } else if (downloadSta) {
            selectedRouteIds.add(RoutePlaceLabels.apartmentRouteId)
        }

        DownloadManager.getInstance().enqueueRoutes(getApplication(), selectedRouteIds)

        step.value = 2
    }

    /**
     * Rebuilt from the cached sizes, keeping the current downloadSta.
     */
    fun setDownloadAll(download: Boolean) {
        state.value = OnboardingDownloadScreen(
            staIncluded = language.builtInAppartement,
            sizeSta = staSize,
            downloadSta = state.value?.downloadSta ?: false,
            sizeAll = totalSize,
            downloadAll = download
        )
    }

    fun setDownloadSta(download: Boolean) {
        state.value = OnboardingDownloadScreen(
            staIncluded = language.builtInAppartement,
            sizeSta = staSize,
            downloadSta = download,
            sizeAll = totalSize,
            downloadAll = state.value?.downloadAll ?: false
        )
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object
}
