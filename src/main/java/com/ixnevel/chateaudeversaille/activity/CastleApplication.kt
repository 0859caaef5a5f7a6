/*
 * Keeps one ApiRepository for the whole process and forwards to it both the media library queries
 * from MediaLibraryProvider and the current place, media and route, so that state lives in the
 * repository. attachBaseContext applies the default locale and installs the holder before onCreate
 * runs. onCreate then sets up, in order: the installation id, Firebase and Crashlytics, global
 * font injection, Mapbox, Realm, Batch push and messaging, the Batch language, the preference
 * flags and geofencing. Several later steps depend on earlier ones, so changing their order needs
 * care.
 */
package com.ixnevel.chateaudeversaille.activity

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.batch.android.Batch
import com.batch.android.BatchActivityLifecycleHelper
import com.batch.android.Config
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.ResourceOptionsManager
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import data.ApiRepository
import geofence.GeofenceManager
import app.identity.InstallationId
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.realm.Realm
import app.media.MediaLibraryProvider
import startup.ApplicationHolder
import app.storage.AccessibilityPrefs
import app.storage.LocaleManager
import java.util.Locale

class CastleApplication : Application(), MediaLibraryProvider {

    /**
     * Created once with the application object. Every getter and setter below reads from or writes
     * to this instance, so all activities share its state.
     */
    val repository = ApiRepository()

    override fun getMetadataList(): List<MediaMetadataCompat> = repository.metadataList

    // Called by the Android system before onCreate.
    override fun attachBaseContext(base: Context) {
        // The context is wrapped before it reaches super, so the application's resources resolve
        // in the default locale from the start.
        super.attachBaseContext(LocaleManager.wrapWithDefaultLocale(base))
        // Runs after the wrapped base context is attached, so the holder receives an application
        // whose context is already set.
        ApplicationHolder.install(this)
    }

    override fun getMediaItems(): MutableList<MediaBrowserCompat.MediaItem> = repository.mediaItems

    override fun getMediaId(): String = repository.mediaId

    /**
     * The index is stored only in the repository, which getMediaId and the metadata list are
     * served from.
     */
    override fun setCurrentIndex(foundIndex: Int) {
        repository.setCurrentIndex(foundIndex)
    }

    var currentPlace: APIPlace?
        get() = repository.currentPlace
        set(currentPlace) {
            repository.setCurrentPlace(currentPlace)
        }

    val currentMedia: APIMedia?
        get() = repository.currentMedia

    val currentRoute: APIRoute?
        get() = repository.currentRoute

    override fun onCreate() {
        super.onCreate()

        InstallationId.getInstallationId(this)

        // Hosts that start no content providers (so no FirebaseInitProvider) need this first; it
        // returns the existing app when the provider already made it.
        FirebaseApp.initializeApp(this)
        // Collection is switched on at every start. getInstance relies on the default FirebaseApp,
        // which is why this comes after initializeApp.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Installs a process-wide inflation interceptor. Calligraphy applies the default font to
        // text views unless a view sets the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(
                        CalligraphyInterceptor(CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.graphik_regular))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

        ResourceOptionsManager.getDefault(this, getString(R.string.mapbox_key))
        // Must run before any Realm instance is opened anywhere in the app.
        Realm.init(this)

        //-----------------------------------------------------
        // Batch initialization
        //-----------------------------------------------------

       Batch.setConfig(Config(getString(R.string.batch_api_key))
               .setCanUseAdvertisingID(false))

        // Lets Batch follow activity starts and stops. The Batch config with advertising-ID use
        // off is set just above, before this registration.
        registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())

        // Turns on Batch's do-not-disturb mode for in-app messages, so they are held back rather
        // than shown as soon as they arrive.
        Batch.Messaging.setDoNotDisturbEnabled(true)

        Batch.Push.setSmallIconResourceId(R.drawable.ic_notification_icon)
        Batch.Push.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        Batch.Push.setNotificationsColor(-0x385f9a)

        val accessibilityPrefs = AccessibilityPrefs
        // Builds a language-only Locale from the saved language code and passes it on for Batch.
        val language = accessibilityPrefs.getLanguage(this)
        val localeToSwitchTo = Locale(language)
        LocaleManager.saveBatchLanguage(localeToSwitchTo)

        // These run on every process start. They turn large text on and reset both geoloc-asked
        // flags, so BaseActivity's explanation dialogs can appear again after each restart.
        accessibilityPrefs.setLargeText(this, true)
        accessibilityPrefs.setGeolocAsked(this, false)
        accessibilityPrefs.setBackgroundGeolocAsked(this, false)

        // Runs last, after the preferences above have been written.
        GeofenceManager.initialize(this)
    }
}
