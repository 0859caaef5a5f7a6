/*
 * Renders the route-download choices from state held by a view model scoped to the host activity,
 * and turns taps into calls on that view model. Click listeners are set in onViewCreated, but the
 * lateinit view model they call is only assigned in onActivityCreated, so taps work only after
 * both have run. Each emitted state rewrites the title, body, button label and both option cards
 * using resources in the saved language. A separate step observer moves to the next screen once
 * the view model reports step 2.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.imageloader.Languages
import app.storage.AccessibilityPrefs
import app.storage.LocaleManager
import app.storage.Navigator
import app.units.bytesToMegabytes
import app.viewmodel.OnboardingDownloadScreen as OnboardingDownloadState
import app.viewmodel.OnboardingDownloadViewModel
import com.ixnevel.chateaudeversaille.activity.R

/**
 * Page for choosing which route data to download, shown during onboarding or from settings.
 */
class OnboardingDownloadFragment: Fragment() {

    /** Shared download controller that owns selection and download actions. */
    private lateinit var downloadViewModel: OnboardingDownloadViewModel

    /** True when the page is opened from settings instead of onboarding. */
    private var fromSetting = false

    companion object {
        fun newInstance(fromSetting: Boolean): Fragment = OnboardingDownloadFragment().apply {
            arguments = Bundle().apply {
                // The same key is read back in onViewCreated; if it is absent, the page behaves as
                // the onboarding variant.
                putBoolean("extra_from_setting", fromSetting)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fromSetting = arguments?.getBoolean("extra_from_setting", false) ?: false

        // The tap sends the inverse of the checkbox's current value; the checkbox itself only
        // changes when the resulting state is rendered again.
        requireView().findViewById<View>(R.id.tsaContainer).setOnClickListener {
            downloadViewModel.setDownloadSta(!requireView().findViewById<CheckBox>(R.id.tsaCheckbox).isChecked)
        }

        requireView().findViewById<View>(R.id.allRouteContainer).setOnClickListener {
            downloadViewModel.setDownloadAll(!requireView().findViewById<CheckBox>(R.id.allRouteCheckbox).isChecked)
        }

        requireView().findViewById<Button>(R.id.downloadButton).setOnClickListener {
            downloadViewModel.startDownload()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding_download, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping the view model to the activity means every fragment of that activity that asks
        // for it gets the same instance. Without an activity, the method throws instead of leaving
        // the view model unassigned.
        activity?.let { mainActivity ->
            downloadViewModel = ViewModelProvider(mainActivity)[OnboardingDownloadViewModel::class.java]
            // Null and any value other than 2 are ignored, so the screen stays put until the view
            // model reaches that step.
            downloadViewModel.step.observe(viewLifecycleOwner) { step ->
                if (step != null && step == 2) activity?.let { Navigator.openNextScreen(it) }
            }
            downloadViewModel.state.observe(viewLifecycleOwner) { state ->
                val language = AccessibilityPrefs.getSavedLanguage(requireContext())
                // When a language has been saved, strings come from a context wrapped in that
                // locale, so the text follows the saved choice even if the fragment's own
                // resources use another locale. Otherwise the fragment's resources are used.
                val currentResources: Resources = if (language != Languages.getUndefined().locale) {
                    LocaleManager.wrapWithLocale(requireContext(), language).resources
                } else resources

                // Only the Arabic locale flips the layout to right-to-left; every other saved
                // value, including the undefined one, sets left-to-right explicitly, so a previous
                // RTL setting is cleared.
                if (language == Languages.getArabic().locale) {
                    requireView().findViewById<ConstraintLayout>(R.id.downloadLayout).layoutDirection = View.LAYOUT_DIRECTION_RTL
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.downloadLayout).layoutDirection = View.LAYOUT_DIRECTION_LTR
                }

                if (fromSetting) {
                    requireView().findViewById<TextView>(R.id.downloadTitle).text =
                        currentResources.getString(R.string.onboarding_download_title_bis)

                    requireView().findViewById<TextView>(R.id.downloadBody).text =
                        currentResources.getString(R.string.onboarding_download_body_bis)
                } else {
                    requireView().findViewById<TextView>(R.id.downloadTitle).text =
                        currentResources.getString(R.string.onboarding_download_title)

                    requireView().findViewById<TextView>(R.id.downloadBody).text =
                        currentResources.getString(R.string.onboarding_download_body)
                }

                // Because && binds before ||, this reads as (downloadSta && !staIncluded) ||
                // downloadAll. For example, downloadSta true, staIncluded true and downloadAll
                // false gives the finish label.
                if (state.downloadSta && !state.staIncluded || state.downloadAll) {
                    requireView().findViewById<Button>(R.id.downloadButton).text =
                        currentResources.getString(R.string.onboarding_download_button_download)
                } else {
                    requireView().findViewById<Button>(R.id.downloadButton).text =
                        currentResources.getString(R.string.onboarding_download_button_finish)
                }

                displayTsaData(state, currentResources)
                displayAllRouteData(state, currentResources)
            }
        } ?: throw Exception("Invalid Activity")
    }

    /**
     * Renders the TSA download option.
     */
    private fun displayTsaData(state: OnboardingDownloadState, currentResources: Resources) {
        requireView().findViewById<TextView>(R.id.tsaTitle).text =
            currentResources.getString(R.string.onboarding_download_title_gda)

        // The TSA card has three cases. It is hidden when the data is not included and its size is
        // 0. It is an active, toggleable choice when the data is not included and the full package
        // is not selected. Otherwise, when the data is included or the full package is selected,
        // it is shown checked and locked.
        if (!state.staIncluded && state.sizeSta == 0L) {
            requireView().findViewById<View>(R.id.tsaContainer).visibility = View.GONE
        } else if (!state.staIncluded && !state.downloadAll) {
            requireView().findViewById<View>(R.id.tsaContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tsaSize).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the subtitle's space, so the card does not change
            // height between the selectable and locked states.
            requireView().findViewById<TextView>(R.id.tsaSubtitle).visibility = View.INVISIBLE
            requireView().findViewById<CheckBox>(R.id.tsaCheckbox).isChecked = state.downloadSta
            requireView().findViewById<CheckBox>(R.id.tsaCheckbox).isEnabled = true

            if (state.downloadSta) {
                requireView().findViewById<View>(R.id.tsaContainer).setBackgroundResource(R.drawable.bg_bordered_selected)
            } else {
                requireView().findViewById<View>(R.id.tsaContainer).setBackgroundResource(R.drawable.bg_bordered_unselected)
            }

            requireView().findViewById<View>(R.id.tsaContainer).isEnabled =  true
            // The byte count is converted with bytesToMegabytes and inserted into the size format
            // string.
            requireView().findViewById<TextView>(R.id.tsaSize).text =
                currentResources.getString(R.string.path_download_size, state.sizeSta.bytesToMegabytes())
            requireView().findViewById<TextView>(R.id.tsaTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        } else {
            requireView().findViewById<View>(R.id.tsaContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tsaSize).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tsaSubtitle).visibility = View.VISIBLE
            // Forcing the box checked and disabling both the box and its container stops the
            // container's click listener from firing, so the user cannot deselect it here.
            requireView().findViewById<CheckBox>(R.id.tsaCheckbox).isChecked = true
            requireView().findViewById<CheckBox>(R.id.tsaCheckbox).isEnabled = false
            requireView().findViewById<View>(R.id.tsaContainer).isEnabled =  false
            requireView().findViewById<TextView>(R.id.tsaSubtitle).text =
                currentResources.getString(R.string.onboarding_download_subtitle_gda)
            requireView().findViewById<TextView>(R.id.tsaTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.schedule_hours))
            requireView().findViewById<View>(R.id.tsaContainer).setBackgroundResource(R.color.lightWhite)
        }
    }

    /**
     * Renders the option for the full route package.
     */
    private fun displayAllRouteData(state: OnboardingDownloadState, currentResources: Resources) {
        // When both packages report the same byte size, the full package adds nothing, so its card
        // is hidden. The rest of the card is still updated, so it is correct if it appears again
        // later.
        if (state.sizeSta == state.sizeAll) {
            requireView().findViewById<View>(R.id.allRouteContainer).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.allRouteContainer).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.allRouteTitle).text =
            currentResources.getString(R.string.onboarding_download_all_title)

        if (state.downloadAll) {
            requireView().findViewById<View>(R.id.allRouteContainer).setBackgroundResource(R.drawable.bg_bordered_selected)
        } else {
            requireView().findViewById<View>(R.id.allRouteContainer).setBackgroundResource(R.drawable.bg_bordered_unselected)
        }

        // The checkbox mirrors downloadAll on every render; this keeps it in step with the
        // inverted value that the container's click listener sends.
        requireView().findViewById<CheckBox>(R.id.allRouteCheckbox).isChecked = state.downloadAll
        requireView().findViewById<TextView>(R.id.allRouteSize).text =
            currentResources.getString(R.string.path_download_size, state.sizeAll.bytesToMegabytes())
    }
}
