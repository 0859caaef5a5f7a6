/*
 * Shows the first onboarding screen with its texts in the saved language, and drives the rest of
 * onboarding from a language view model shared with the host activity. The layout is inflated and
 * the next button is wired first. Once the activity exists, the view model is fetched and its step
 * value is observed. Tapping next marks onboarding done and asks the view model to apply the
 * selected language. Later step values toggle the button and progress bar, swap in the next
 * onboarding fragment, or open the welcome screen and close the activity.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.imageloader.Languages
import app.storage.AccessibilityPrefs
import app.storage.LocaleManager
import app.storage.Navigator
import app.viewmodel.LanguageConfirmViewModel
import com.ixnevel.chateaudeversaille.activity.R

class OnboardingStartFragment : Fragment() {

    /**
     * Set only in onActivityCreated; reading it earlier throws, so code that uses it must run
     * after that callback.
     */
    private lateinit var langViewModel: LanguageConfirmViewModel

    companion object {
        fun newInstance(): OnboardingStartFragment = OnboardingStartFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_onboarding_start, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding here is safe even though langViewModel is not set yet, because the listener
        // reads it only when tapped.
        bindClicks()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the host activity, so other fragments in the same activity get the same
        // instance and step value; a detached fragment throws instead.
        langViewModel = activity?.let {
            ViewModelProvider(it).get(LanguageConfirmViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        setUi()
    }

    private fun bindClicks() {
        requireView().findViewById<Button>(R.id.buttonNextPage).setOnClickListener {
            // On marque l'onboarding comme terminé
            AccessibilityPrefs.setOnboardingDone(requireContext(), true)
            // Nothing is navigated here: the resulting step changes, observed in setUi, drive the
            // screen.
            langViewModel.applySelectedLanguage()
        }
    }

    private fun setUi() {
        setupLocalizedText()
        // Tied to viewLifecycleOwner so updates stop when this view is destroyed; step values
        // other than 1, 2, 4, 5 and 6 leave the screen unchanged.
        langViewModel.step.observe(viewLifecycleOwner, { step ->
            when (step) {
                1 -> {
                    requireView().findViewById<Button>(R.id.buttonNextPage).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                2 -> {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift while the progress bar shows.
                    requireView().findViewById<Button>(R.id.buttonNextPage).visibility = View.INVISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
                // Both replacements are added to the back stack, so Back returns to this screen
                // with the reverse slide animations.
                4 -> {
                    // On remplace le fragment actuel par l'écran des préférences de langue
                    requireActivity().supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_in_right,  // Entrée
                            R.anim.slide_out_left,  // Sortie
                            R.anim.slide_in_left,   // Entrée (Retour)
                            R.anim.slide_out_right  // Sortie (Retour)
                        )
                        .replace(
                            R.id.container, // L'ID du container
                            OnboardingLanguagesPreferencesFragment.newInstance(false)
                        )
                        .addToBackStack(null)
                        .commit()
                }
                5 -> {
                    // On navigue vers l'écran de téléchargement
                    requireActivity().supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_in_right,  // Entrée
                            R.anim.slide_out_left,  // Sortie
                            R.anim.slide_in_left,   // Entrée (Retour)
                            R.anim.slide_out_right  // Sortie (Retour)
                        )
                        .replace(
                            R.id.container,
                            OnboardingDownloadFragment.newInstance(false)
                        )
                        .addToBackStack(null)
                        .commit()
                }
                6 -> {
                    // Fin de l'onboarding, on passe à l'accueil
                    Navigator.openWelcome(requireActivity())
                    // Finishing removes this activity, so Back from the welcome screen does not
                    // reopen onboarding.
                    requireActivity().finish()
                }
            }
        })
    }

    private fun setupLocalizedText() {
        val savedTag = AccessibilityPrefs.getSavedLanguage(requireContext())
        val currentTag = Languages.currentLanguage.locale
        // The texts are loaded through a wrapped context only when the saved tag differs from the
        // current language. For example, a saved "fr" while the current language is "en" gives
        // French strings; when the two match, the fragment's own context is used as is.
        val context = if (savedTag != currentTag) {
            LocaleManager.wrapWithLocale(requireContext(), savedTag)
        } else {
            requireContext()
        }

        // On applique les textes de cet écran dans la langue enregistrée
        val res = context.resources
        // Every text is set from res, so the whole screen uses one language even if the rest of
        // the app does not yet.
        requireView().findViewById<TextView>(R.id.onBoardingPageTitle).text = res.getString(R.string.onboarding_start_title)
        requireView().findViewById<TextView>(R.id.tvStartLine1).text = res.getString(R.string.onboarding_start_body_line1)
        requireView().findViewById<TextView>(R.id.tvStartLine2).text = res.getString(R.string.onboarding_start_body_line2)
        requireView().findViewById<TextView>(R.id.tvStartLine3).text = res.getString(R.string.onboarding_start_body_line3)
        requireView().findViewById<TextView>(R.id.tvStartLine4).text = res.getString(R.string.onboarding_start_body_line4)
        requireView().findViewById<Button>(R.id.buttonNextPage).text = res.getString(R.string.onboarding_start_button_next)
    }
}
