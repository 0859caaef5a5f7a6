/*
 * First screen shown at launch. Before super.onCreate it silences Batch in-app messages, gets the
 * session id, sends stored stats events, records the launch time and starts the StartupViewModel.
 * initViews watches the view model's step and opens onboarding or the welcome screen, closing this
 * one. An intent carrying a "cdv" URI, at creation or through onNewIntent, goes to Navigator's
 * deeplink handling with a fallback screen, and the splash then closes.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.identity.SessionId
import app.identity.StatsReporter
import app.storage.AccessibilityPrefs
import app.storage.Analytics
import app.storage.Navigator
import app.viewmodel.StartupViewModel
import io.reactivex.disposables.CompositeDisposable
import com.batch.android.Batch
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseActivity

/**
 * Représente la première activitée afichée au lancement de l'application
 */
class SplashActivity : BaseActivity() {
    companion object {
        private val TAG = SplashActivity::class.java.simpleName
        /**
         * Derived from the simple class name, so TAG_BACKGROUND reads "SplashActivity_background"
         * and TAG_LOGO reads "SplashActivity_logo"; the public getters expose these values
         * unchanged.
         */
        private val TAG_BACKGROUND = "${TAG}_background"
        private val TAG_LOGO = "${TAG}_logo"
        
        val tagBackground: String get() = TAG_BACKGROUND
        val tagLogo: String get() = TAG_LOGO
    }

    /////////////////////
    // Fields
    /////////////////////
    private var compositeDisposable = CompositeDisposable()
    
    private var background: View? = null
    private var logo: View? = null
    private lateinit var viewModel: StartupViewModel;

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Batch.Messaging.setDoNotDisturbEnabled(true)
        SessionId.getSessionId(this)
        // Events kept after a failed send go out with the new session.
        StatsReporter.getInstance().sendEvents(applicationContext)
        // Stored in whole seconds by integer division, so 12_345_678 ms becomes 12_345.
        Analytics.setLaunchTime(applicationContext, System.currentTimeMillis() / 1000)

        // viewModel is lateinit and must be assigned before initViews observes step, otherwise
        // that access throws.
        viewModel = ViewModelProvider(this).get(StartupViewModel::class.java)
        viewModel.initializeApp()
        
        // Replaces the instance made by the field initializer, and onDestroy disposes this one.
        compositeDisposable = CompositeDisposable()

        super.onCreate(savedInstanceState)

        handleBatchCustomPayload(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }


    /**
     * Détermine dans quelle interface démarrer l'application
     */
    @SuppressLint("MissingPermission")
    override fun initViews() {
        super.initViews()

        background = findViewById<View>(R.id.background_splash)
        logo = findViewById<View>(R.id.logo_splash)
            
        // The observer follows this activity's lifecycle, and values other than 3 and 6 leave the
        // splash on screen.
        viewModel.step.observe(this) {
            when(it) {
                3 -> {
                    Navigator.openOnboarding(this, false)
                    // Finishing the splash keeps Back from returning to it, after any
                    // shared-element exit transition.
                    supportFinishAfterTransition()
                }
                6 -> {
                    Navigator.openWelcome(this)
                    supportFinishAfterTransition()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleBatchCustomPayload(intent)
    }

    /**
     * Traite les liens "cdv" reçus par l'activitée puis la ferme.
     */
    private fun handleBatchCustomPayload(intent: Intent?) {
        if (intent == null) return
        
        val data = intent.data ?: return
        
        // URIs with any other scheme are ignored, and the activity stays open for the step
        // observer to act.
        if (data.scheme == "cdv") {
            val handledDeeplink = Navigator.handleDeeplink(this, data)
            if (!handledDeeplink) {
                // Fallback: ouvrir l'écran approprié
                if (AccessibilityPrefs.isEnabled(this)) {
                    Navigator.openWelcomeWithTransition(this, background, logo)
                } else {
                    Navigator.openOnboarding(this, false)
                }
            }
            // Runs for every "cdv" link, whether the deeplink was handled or the fallback was
            // used.
            supportFinishAfterTransition()
        }
    }
}
