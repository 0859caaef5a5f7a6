/*
 * First-run screen that puts either the language-preferences fragment or the start fragment in its
 * container. AccessibilityPrefs decides which one, and the choice is only made on first creation.
 * Whether the screen was opened from settings is read from the launch intent and passed to the
 * languages fragment.
 */
package com.ixnevel.chateaudeversaille.activity.activities

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import app.storage.AccessibilityPrefs
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.fragments.OnboardingLanguagesPreferencesFragment
import com.ixnevel.chateaudeversaille.activity.fragments.OnboardingStartFragment
import java.util.Locale
import listeners.LanguageSelectionListener

class OnboardingActivity: BaseActivity() {

    companion object {
        const val EXTRA_FROM_SETTING = "extra_from_setting"
    }

    /**
     * The fragment now in the container, or null if it does not implement
     * LanguageSelectionListener.
     */
    val languagesListDialogListener: LanguageSelectionListener?
        get() = supportFragmentManager.findFragmentById(R.id.container) as? LanguageSelectionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        fromSetting = intent.getBooleanExtra(
            EXTRA_FROM_SETTING,
            false
        )

        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // added when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    if (AccessibilityPrefs.shouldShowLanguagesPreferences(this)) OnboardingLanguagesPreferencesFragment.newInstance(
                        fromSetting
                    )
                    else OnboardingStartFragment.newInstance()
                )
                .commitNow()
        }
    }


    /**
     * Keeps a configuration that already has a locale, and only applies the saved app language
     * when none is set. The check uses the locale list on API 24 and above and the single locale
     * field below it.
     */
    override fun updateConfigurationIfSupported(config: Configuration): Configuration {
        if (Build.VERSION.SDK_INT >= 24) {
            if(!config.locales.isEmpty){
                return config
            }
        } else {
            if(config.locale != null) {
                return config
            }
        }

        val lang = AccessibilityPrefs.getLanguage(applicationContext)
        config.setLocale(Locale(lang))
        return config
    }

    /**
     * Back is ignored, so the back button cannot be used to leave onboarding.
     */
    override fun onBackPressed() {}

    /**
     * Set in onCreate from EXTRA_FROM_SETTING, which defaults to false when the extra is absent.
     */
    private var fromSetting:Boolean = false
}
