/*
 * Base activity that fixes the order of screen setup (orientation, layout, toolbar, views) and
 * gives every activity the saved language when its configuration has no locale. It also runs a
 * two-step location flow. askForGeoloc deals with fine location and then calls
 * askForBackGroundGeoloc, which branches on API level, and both report to the overridable hooks
 * onBasicLocationRequest and onBackgroundLocationRequest. The explanation dialogs call back
 * through the listener methods. RxPermissions subscriptions are collected in one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.ixnevel.chateaudeversaille.activity.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import cleanup.ResourceCleaner
import com.batch.android.Batch
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.fragments.BackGroundGeolocDialogFragment
import com.ixnevel.chateaudeversaille.activity.fragments.GeolocDialogFragment
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import locale.LocaleContextWrapper
import app.imageloader.PermissionUtils
import app.storage.AccessibilityPrefs
import java.util.Locale

abstract class BaseActivity : AppCompatActivity(), GeolocDialogFragment.GeolocDialogListener,
        BackGroundGeolocDialogFragment.BackGroundGeolocDialogListener {
    var toolbar: Toolbar? = null
        private set

    private var permCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * On R and later, fine location must already be granted before background location is
     * considered. Granted leads to true. If no rationale is needed, the permission is requested
     * directly. If a rationale is needed, the dialog is shown once per asked flag, and later calls
     * report false. On Q the current grant is only read and never requested. Below Q there is no
     * separate background permission, so the result is true.
     */
    private fun askForBackGroundGeoloc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    onBackgroundLocationRequest(true)
                } else {
                    // A false rationale means the permission was either never asked for or refused
                    // permanently. In both cases the request goes straight to the system, which
                    // answers denied without a prompt in the second case.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        requestBackgroundLocationPermission()
                    } else {
                        // If the user has denied the permission previously your app should notified him
                        // why he needs to allow this permission now
                        val accessibilityPrefs = AccessibilityPrefs
                        // The flag is set before the dialog is shown, so it appears at most once
                        // until CastleApplication.onCreate clears the flag on the next process
                        // start.
                        if (!accessibilityPrefs.isBackgroundGeolocAsked(applicationContext)) {
                            accessibilityPrefs.setBackgroundGeolocAsked(applicationContext, true)
                            val dialog = BackGroundGeolocDialogFragment.newInstance()
                            // Because the dialog can't be dismissed, the user must pick allow or
                            // discard, which leads to onBackGroundGeolocAllow or
                            // onBackGroundGeolocDiscard.
                            dialog.isCancelable = false
                            dialog.show(supportFragmentManager, BackGroundGeolocDialogFragment::class.java.name)
                        } else {
                            onBackgroundLocationRequest(false)
                        }
                    }
                }
            } else {
                onBackgroundLocationRequest(false)
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (!PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                onBackgroundLocationRequest(false)
            } else {
                onBackgroundLocationRequest(true)
            }
        } else {
            onBackgroundLocationRequest(true)
        }
    }

    /**
     * requestEach emits one Permission per requested name. The first map turns it into a grant
     * flag, and the second calls the hook as a side effect. Below R nothing is requested and no
     * hook is called.
     */
    private fun requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permCompositeDisposable!!.add(RxPermissions(this).requestEach(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    .map { permission: Permission -> permission.name == Manifest.permission.ACCESS_BACKGROUND_LOCATION && permission.granted }
                    .map { granted: Boolean -> onBackgroundLocationRequest(granted) }
                    .subscribe())
        }
    }

    /**
     * When fine location is granted, this chains straight into the background step, so the
     * background permission is only ever requested after foreground location is held. The
     * subscription is added to the disposable, so a pending result is dropped when the activity is
     * destroyed.
     */
    private fun requestLocationPermission() {
        permCompositeDisposable!!.add(RxPermissions(this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .map { permission: Permission -> permission.name == Manifest.permission.ACCESS_FINE_LOCATION && permission.granted }
                .map { granted: Boolean ->
                    onBasicLocationRequest(granted)
                    if (granted) {
                        askForBackGroundGeoloc()
                    }
                }
                .subscribe())
    }

    /**
     * Every override configuration passes through updateConfigurationIfSupported, so it reaches
     * super with a locale set.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        super.applyOverrideConfiguration(updateConfigurationIfSupported(overrideConfiguration))
    }

    /**
     * If fine location is missing and was not asked for yet, the dialog is shown. Its allow and
     * discard callbacks both set the asked flag, and only allow requests the permission. If it was
     * already asked for, false is reported without prompting. If it is granted, true is reported
     * and the background step follows.
     */
    protected fun askForGeoloc() {
        if (!PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val accessibilityPrefs = AccessibilityPrefs
            if (!accessibilityPrefs.isGeolocAsked(applicationContext)) {
                val dialog = GeolocDialogFragment.newInstance()
                dialog.isCancelable = false
                dialog.show(supportFragmentManager, GeolocDialogFragment::class.java.name)
            } else {
                onBasicLocationRequest(false)
            }
        } else {
            onBasicLocationRequest(true)
            askForBackGroundGeoloc()
        }
    }

    /**
     * An empty Configuration has no locale, so updateConfigurationIfSupported fills in the saved
     * language. This happens here, before resources are first used, which
     * applyOverrideConfiguration requires.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
        applyOverrideConfiguration(Configuration())
    }

    /**
     * The toolbar stays null when the layout has no R.id.toolbar view, and subclasses must allow
     * for that.
     */
    protected open fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (toolbar != null) {
                toolbar!!.setTitleTextColor(Color.BLACK)
            }
        }
    }

    /**
     * Base layout to use for Activity
     *
     * @return layout ID
     */
    protected open fun getLayoutId(): Int {
        // Read by onCreate for setContentView. Subclasses override it to supply their own layout.
        return R.layout.activity_group
    }

    protected fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }

    /**
     * Initialize all views for activity here
     */
    protected open fun initViews() {}

    /**
     * Override to leave the screen orientation unrestricted
     *
     * @return true, if screen orientation should be set (portrait on phones, sensor on tablets)
     */
    protected open val isOrientation: Boolean
        protected get() = true

    override fun onBackGroundGeolocAllow() {
        requestBackgroundLocationPermission()
    }

    /**
     * Left empty, so refusing the background dialog calls no location hook.
     */
    override fun onBackGroundGeolocDiscard() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a tablet the orientation follows the sensor, and on a phone it is locked to portrait.
        // setContentView then comes before initToolbar and initViews, because both look up views
        // in the inflated layout.
        if (isOrientation) {
            requestedOrientation = if (isTablet()) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(getLayoutId())
        initToolbar()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceCleaner.instance.close()
        // Cancels any permission request still in progress, so its hooks don't run on a destroyed
        // activity.
        permCompositeDisposable!!.dispose()
    }

    override fun onGeolocAllow() {
        val accessibilityPrefs = AccessibilityPrefs
        accessibilityPrefs.setGeolocAsked(applicationContext, true)
        requestLocationPermission()
    }

    override fun onGeolocDiscard() {
        val accessibilityPrefs = AccessibilityPrefs
        accessibilityPrefs.setGeolocAsked(applicationContext, true)
    }

    /**
     * Callback when background permission activity location permission request is answered
     */
    protected open fun onBackgroundLocationRequest(granted: Boolean) {}

    /**
     * Callback when the location permission request is answered
     */
    protected open fun onBasicLocationRequest(granted: Boolean) {}

    /**
     * Forwards new intents to Batch as well as to the normal handling.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        //Batch recall
        Batch.onNewIntent(this, intent)
    }

    /**
     * A locale already present is kept. Otherwise the saved language is used. For example, an
     * empty locale list on N and later with "en" saved gives Locale("en").
     */
    protected open fun updateConfigurationIfSupported(config: Configuration): Configuration {
        val hasLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) !config.locales.isEmpty else config.locale != null
        return if (hasLocale) {
            config
        } else {
            // Insert a language-only Locale from the saved language
            val accessibilityPrefs = AccessibilityPrefs
            val language = accessibilityPrefs.getLanguage(applicationContext)
            val localeToSwitchTo = Locale(language)
            config.setLocale(localeToSwitchTo)
            config
        }
    }

    companion object {
        init {
            // Runs once when the class loads, before any subclass inflates its layout. It lets
            // AppCompat load vector drawables from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
