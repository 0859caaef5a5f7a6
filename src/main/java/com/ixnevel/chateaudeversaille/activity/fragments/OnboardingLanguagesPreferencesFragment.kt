/*
 * Lets the user pick an application language and an audio language, either during onboarding or
 * when opened from settings, and then apply the change. State lives in a LanguageChangeViewModel
 * scoped to the host activity. Its LiveData observers redraw the two rows, their arrow icons, the
 * localized texts, the layout direction and the Next button. Taps open a phone bottom sheet or a
 * list dialog, and the picks come back through the LanguageSelectionListener methods.
 * onViewCreated reads the flag and binds clicks before onActivityCreated sets the view model, so
 * the listeners must only touch langViewModel when tapped.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.imageloader.Languages
import app.storage.LocaleManager
import app.storage.Navigator
import app.units.dpToPx
import app.viewmodel.LanguageChangeViewModel
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.Language
import listeners.LanguageSelectionListener

class OnboardingLanguagesPreferencesFragment : Fragment(), LanguageSelectionListener {

    /**
     * Set in onActivityCreated from the activity's ViewModelProvider, so it is shared with
     * anything else in the same activity that asks for this class.
     */
    private lateinit var langViewModel: LanguageChangeViewModel
    /**
     * Read from the "extra_from_setting" argument in onViewCreated and false when absent. It
     * controls the close button, body and footer texts and forceInitAudio, and is forwarded to the
     * download screen.
     */
    private var fromSetting: Boolean = false
    /**
     * Filled with a localized label by updateUiLang and kept for the next dialog; it keeps its
     * initial value until an observer has run with a non-null language.
     */
    private var popupAppTitle: String = ""
    private var popupAudioTitle: String = ""


    private fun bindClicks() {
        // Only visible when fromSetting is true. It finishes the host activity and opens the
        // welcome screen from that same activity reference.
        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            activity?.let {
                it.finish()
                Navigator.openWelcome(it)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.appLanguageRow).setOnClickListener {
            // Taps are ignored outside step 1, so no dialog opens while loading or while
            // navigating away.
            if (langViewModel.step.value == 1) {
                // The is_phone boolean resource chooses a bottom sheet over a plain dialog. Both
                // get the same arguments and use their class name as the tag on
                // childFragmentManager.
                if (resources.getBoolean(R.bool.is_phone)) {
                    // The app row offers the default language list, preselects selectedLanguage
                    // and passes isAppLangDialog = true.
                    LanguagesBottomSheetListDialogFragment.newInstance(
                        title = popupAppTitle,
                        langSelected = langViewModel.selectedLanguage.value,
                        itemList = Languages.getDefaultLanguages(),
                        isAppLangDialog = true
                    )
                        .show(
                            childFragmentManager,
                            LanguagesBottomSheetListDialogFragment::class.java.name
                        )
                } else {
                    LanguagesListDialogFragment.newInstance(
                        title = popupAppTitle,
                        langSelected = langViewModel.selectedLanguage.value,
                        itemList = Languages.getDefaultLanguages(),
                        isAppLangDialog = true
                    )
                        .show(
                            childFragmentManager,
                            LanguagesListDialogFragment::class.java.name
                        )

                }


            }
        }
        requireView().findViewById<LinearLayout>(R.id.audioLanguageRow).setOnClickListener {
            if (langViewModel.step.value == 1) {


                if (resources.getBoolean(R.bool.is_phone)) {
                    // The audio row differs from the app row: it offers the full list, preselects
                    // pendingLanguage and passes isAppLangDialog = false.
                    LanguagesBottomSheetListDialogFragment.newInstance(
                        title = popupAudioTitle,
                        langSelected = langViewModel.pendingLanguage.value,
                        itemList = Languages.getAllLanguages(),
                        isAppLangDialog = false
                    )
                        .show(
                            childFragmentManager,
                            LanguagesBottomSheetListDialogFragment::class.java.name
                        )
                } else {
                    LanguagesListDialogFragment.newInstance(
                        title = popupAudioTitle,
                        langSelected = langViewModel.pendingLanguage.value,
                        itemList = Languages.getAllLanguages(),
                        isAppLangDialog = false
                    )
                        .show(
                            childFragmentManager,
                            LanguagesListDialogFragment::class.java.name
                        )

                }
            }
        }

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            // Nothing changes here directly; progress and navigation follow from the step values
            // the observer below reacts to.
            langViewModel.applyLanguageChange()
        }
    }

    private fun setUi() {
        // Each observer redraws its own row, then re-localizes all texts and re-checks the Next
        // button, because either value can change the display language and the pending-change
        // state. They are tied to viewLifecycleOwner, so they stop with the view.
        langViewModel.selectedLanguage.observe(viewLifecycleOwner) { selectedLocale ->
            updateAppLang(selectedLocale)
            updateUiLang()
            updateNextButton()
        }
        langViewModel.pendingLanguage.observe(viewLifecycleOwner) { pendingLocale ->
            updateAudioLang(pendingLocale)
            updateUiLang()
            updateNextButton()
        }
        // Steps: 1 idle, 2 loading, 5 go on to the download screen, 6 done
        langViewModel.step.observe(viewLifecycleOwner) {
            // Steps not listed here, such as 3 or 4, leave the screen as it is.
            when (it) {
                1 -> {
                    requireView().findViewById<Button>(R.id.nextButton).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                }

                2 -> {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift while the progress bar shows.
                    requireView().findViewById<Button>(R.id.nextButton).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                }

                5 -> {
                    // Replaces the activity's container and adds the transaction to the back
                    // stack, so Back returns here. The four animations cover enter, exit, pop
                    // enter and pop exit.
                    requireActivity().supportFragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right
                    ).replace(
                        R.id.container,
                        OnboardingDownloadFragment.newInstance(fromSetting = fromSetting)
                    )
                        .addToBackStack(null).commit()
                }

                6 -> {
                    // The welcome screen is opened before the activity finishes, using the same
                    // activity.
                    Navigator.openWelcome(requireActivity())
                    requireActivity().finish()
                }
            }
        }
    }

    private fun updateAppLang(language: Language) {
        requireView().findViewById<TextView>(R.id.appLanguageValue).apply {
            // If the fragment has no context, the text becomes null rather than throwing.
            text = this@OnboardingLanguagesPreferencesFragment.context?.resources?.getString(language.resId)
            // An undefined language gets the empty style, no arrow and 20dp of end padding in
            // place of the icon; any defined language gets the filled style and zero padding.
            if (language != Languages.getUndefined()) {
                TextViewCompat.setTextAppearance(
                    this,
                    R.style.Onboarding_List_Item_Value_Filled_TextAppearance
                )
                setPadding(0, 0, 0, 0)
                // The arrow moves to the start side, using the reversed icon, only when language
                // and the pending language are both Arabic. That matches the right-to-left layout
                // set in updateUiLang. Otherwise it stays at the end.
                if (langViewModel.language.value == Languages.getArabic()) {
                    if (langViewModel.pendingLanguage.value == Languages.getArabic()) {
                        setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_list_arrow_gray_reverse, 0, 0, 0
                        )
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_list_arrow_gray, 0
                        )
                    }
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_list_arrow_gray, 0
                    )
                }
            } else {
                TextViewCompat.setTextAppearance(
                    this,
                    R.style.Onboarding_List_Item_Value_Empty_TextAppearance
                )
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                setPadding(0, 0, 20.dpToPx(), 0)
            }
        }

    }

    private fun updateAudioLang(language: Language) {
        requireView().findViewById<TextView>(R.id.audioLanguageValue).apply {
            text = this@OnboardingLanguagesPreferencesFragment.context?.resources?.getString(language.resId)
            if (language != Languages.getUndefined()) {
                TextViewCompat.setTextAppearance(
                    this,
                    R.style.Onboarding_List_Item_Value_Filled_TextAppearance
                )
                setPadding(0, 0, 0, 0)
                // This branch also redraws the app row's arrow so both rows point the same way.
                // For example, with language Arabic and a new pending Arabic, both arrows become
                // the reversed icon at the start.
                if (langViewModel.language.value == Languages.getArabic()) {
                    // Checks the incoming language rather than pendingLanguage.value, since this
                    // runs as that LiveData changes.
                    if (language == Languages.getArabic()) {
                        setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_list_arrow_gray_reverse, 0, 0, 0
                        )
                        // An undefined app row has no arrow, so it is left without one.
                        if (langViewModel.selectedLanguage.value != Languages.getUndefined()) {
                            requireView().findViewById<TextView>(R.id.appLanguageValue)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_list_arrow_gray_reverse, 0, 0, 0
                                )
                        }
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_list_arrow_gray, 0
                        )

                        if (langViewModel.selectedLanguage.value != Languages.getUndefined()) {
                            requireView().findViewById<TextView>(R.id.appLanguageValue)
                                .setCompoundDrawablesWithIntrinsicBounds(
                                    0, 0, R.drawable.ic_list_arrow_gray, 0
                                )
                        }
                    }
                } else {
                    // When language is not Arabic, only the audio arrow is reset; the app row
                    // keeps what updateAppLang set.
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_list_arrow_gray, 0
                    )
                }
            } else {
                TextViewCompat.setTextAppearance(
                    this,
                    R.style.Onboarding_List_Item_Value_Empty_TextAppearance
                )
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                setPadding(0, 0, 20.dpToPx(), 0)

            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws when the fragment has no activity, since the shared view model can only come from
        // the host activity.
        langViewModel =
            activity?.let { ViewModelProvider(it).get(LanguageChangeViewModel::class.java) }
                ?: throw Exception(
                    "Invalid Activity"
                )
        // Settings mode asks for the audio language to be initialised. The refresh runs before
        // setUi, so observers attach after the values are refreshed.
        langViewModel.refreshLanguages(forceInitAudio = fromSetting)
        setUi()

    }

    /**
     * Only updates the view model; the selectedLanguage observer then redraws the row, the texts
     * and the button.
     */
    override fun onAppLanguageClick(item: Language) {
        langViewModel.setSelectedLanguage(item)
    }

    /**
     * Goes through pendingLanguage, whose observer redraws the audio row and may flip both arrows
     * and the layout direction.
     */
    override fun onAudioLanguageClick(item: Language) {
        langViewModel.setPendingLanguage(item)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_onboarding_languages_preferences,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key must match the one written in newInstance; a missing bundle or key gives false.
        fromSetting = arguments?.getBoolean("extra_from_setting", false) ?: false
        if (fromSetting) {
            requireView().findViewById<ImageView>(R.id.closeButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.closeButton).visibility = View.GONE
        }
        bindClicks()


    }

    fun updateNextButton() {
        val nextButton = requireView().findViewById<Button>(R.id.nextButton)
        // The button is enabled only while the view model reports a pending change, and it is
        // re-checked after every language update.
        nextButton.isEnabled = langViewModel.hasPendingLanguageChange()
    }

    fun updateUiLang() {
        // A pending language wins unless it is undefined. For example, if pending is undefined and
        // selected is Arabic, Arabic texts are shown with right-to-left layout.
        val localeToDisplay =
            if (langViewModel.pendingLanguage.value != Languages.getUndefined()) langViewModel.pendingLanguage.value else langViewModel.selectedLanguage.value
        localeToDisplay?.let { language ->
            val context = LocaleManager.wrapWithLocale(requireContext(), language.locale)
            // Arabic is the only language that switches the root layout to right-to-left.
            if (language == Languages.getArabic()) {
                requireView().findViewById<ConstraintLayout>(R.id.rootLayout).layoutDirection =
                    View.LAYOUT_DIRECTION_RTL
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.rootLayout).layoutDirection =
                    View.LAYOUT_DIRECTION_LTR

            }
            requireView().findViewById<TextView>(R.id.titleText).apply {
                text = context.resources.getString(R.string.onboarding_languages_preferences_title)
            }
            // Settings mode swaps in the alternate body text and hides the footer. The footer's
            // text is still set further down.
            if (fromSetting) {
                requireView().findViewById<TextView>(R.id.bodyText).apply {
                    text =
                        context.resources.getString(R.string.onboarding_languages_preferences_body_bis)
                }
                requireView().findViewById<TextView>(R.id.footerText).visibility = View.GONE

            } else {
                requireView().findViewById<TextView>(R.id.bodyText).apply {

                    text = context.resources.getString(R.string.onboarding_languages_preferences_body)
                }
                requireView().findViewById<TextView>(R.id.footerText).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.appLabel).apply {
                text =
                    context.resources.getString(R.string.onboarding_languages_preferences_list_item_application)
            }
            requireView().findViewById<TextView>(R.id.audioLabel).apply {
                text = context.resources.getString(R.string.onboarding_languages_preferences_list_item_audio)
            }
            requireView().findViewById<TextView>(R.id.footerText).apply {
                text =
                    context.resources.getString(R.string.onboarding_languages_preferences_footer)

            }
            requireView().findViewById<Button>(R.id.nextButton).apply {
                text = context.resources.getString(R.string.onboarding_start_button_next)
            }
            // The dialog titles are stored in the display language so the next tap opens a
            // localized dialog.
            popupAudioTitle =
                context.resources.getString(R.string.onboarding_languages_preferences_list_item_audio)
            popupAppTitle =
                context.resources.getString(R.string.onboarding_languages_preferences_list_item_application)
        }
    }

    companion object {
        /**
         * Stores the flag under the key that onViewCreated reads back.
         */
        fun newInstance(fromSetting: Boolean): Fragment {
            val args = Bundle()
            args.putBoolean("extra_from_setting", fromSetting)
            val fragment = OnboardingLanguagesPreferencesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
