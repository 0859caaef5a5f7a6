package com.ixnevel.chateaudeversaille.activity.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.LanguageAdapter
import app.storage.LocaleManager
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.OnboardingActivity
import com.ixnevel.chateaudeversaille.activity.model.Language
import listeners.LanguageSelectionListener

/**
 * Dialog listing languages to pick from, either for the application or for the audio.
 *
 * The choice is reported to a [LanguageSelectionListener], taken from [OnboardingActivity] when attached to it.
 */
class LanguagesListDialogFragment : DialogFragment() {

    /** Parent screen that handles language selection, or null when detached from the UI. */
    var listener: LanguageSelectionListener? = null

    /** True when selecting the application language instead of the audio language. */
    var isAppLangDialog = false

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_APP_LANGUAGE = "app_lang"
        const val ARG_LANGUAGE = "lang"
        const val ARG_ITEM_LIST = "item_list"

        /**
         * Creates a dialog configured with its current selection and the complete language list.
         */
        fun newInstance(
            title: String,
            langSelected: Language?,
            itemList: List<Language>,
            isAppLangDialog: Boolean
        ) = LanguagesListDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putBoolean(ARG_APP_LANGUAGE, isAppLangDialog)
                putParcelable(ARG_LANGUAGE, langSelected)
                // The list is copied into an ArrayList because the Bundle API only accepts that
                // type.
                putParcelableArrayList(ARG_ITEM_LIST, ArrayList(itemList))
            }
        }
    }

    override fun onAttach(context: Context) {
        // Only the parent class receives the saved-locale context. The listener type check below
        // still uses the original context.
        super.onAttach(LocaleManager.wrapWithSavedLocale(context))
        
        // Any other host leaves the listener unset unless it is assigned from outside. A pick then
        // only dismisses the dialog.
        if (context is OnboardingActivity) {
            this.listener = context.languagesListDialogListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a pick cannot call back into an activity that is no longer attached.
        this.listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_languages_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val langSel = arguments?.getParcelable<Language>(ARG_LANGUAGE)
        // Read back from the arguments on every view creation, so setting this property directly
        // is overwritten here.
        isAppLangDialog = arguments?.getBoolean(ARG_APP_LANGUAGE, false) ?: false
        
        requireView().findViewById<TextView>(R.id.languagesTitle).text = arguments?.getString(ARG_TITLE)

        requireView().findViewById<RecyclerView>(R.id.languagesList).layoutManager = LinearLayoutManager(context)
        // If the item list argument is missing, the adapter stays null and the list shows nothing.
        requireView().findViewById<RecyclerView>(R.id.languagesList).adapter =
            arguments?.getParcelableArrayList<Language>(ARG_ITEM_LIST)?.let {
                LanguageAdapter(it, langSel, dialogListener)
            }
    }

    /** Delivers the chosen language to the parent and closes the dialog. */
    private val dialogListener: (Language) -> Unit = { item ->
        if (isAppLangDialog) listener?.onAppLanguageClick(item)
        else listener?.onAudioLanguageClick(item)

        this.dismiss()
    }
}
