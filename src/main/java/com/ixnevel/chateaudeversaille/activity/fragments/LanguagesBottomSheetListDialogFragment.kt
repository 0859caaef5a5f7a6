/*
 * A bottom sheet listing languages for the user to pick, used for either the app language or the
 * audio language. newInstance packs the title, the current choice, the list and the mode flag into
 * arguments. onViewCreated reads them back, fills the title and hands the list to a
 * LanguageAdapter with dialogListener as its click callback. A pick calls the listener method for
 * the current mode, then dismisses the sheet.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import app.adapters.LanguageAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.OnboardingActivity
import com.ixnevel.chateaudeversaille.activity.model.Language
import listeners.LanguageSelectionListener
import app.storage.LocaleManager

class LanguagesBottomSheetListDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_APP_LANGUAGE = "app_lang"
        const val ARG_ITEM_LIST = "item_list"
        const val ARG_LANGUAGE = "lang"

        fun newInstance(
            title: String,
            langSelected: Language?,
            itemList: List<Language>,
            isAppLangDialog: Boolean
        ): LanguagesBottomSheetListDialogFragment =
            LanguagesBottomSheetListDialogFragment().apply {
                arguments = Bundle().apply {
                    this.putString(ARG_TITLE, title)
                    this.putBoolean(ARG_APP_LANGUAGE, isAppLangDialog)
                    this.putParcelable(ARG_LANGUAGE, langSelected)
                    // Copied into an ArrayList because putParcelableArrayList accepts only that
                    // type.
                    this.putParcelableArrayList(ARG_ITEM_LIST, ArrayList(itemList))
                }
            }
    }

    var isAppLangDialog: Boolean = false
    var listener: LanguageSelectionListener? = null

    /**
     * Reads isAppLangDialog at click time, so the mode comes from the arguments read in
     * onViewCreated rather than from the field's default.
     */
    private val dialogListener: (Language) -> Unit = { item: Language ->
        if (isAppLangDialog) listener?.onAppLanguageClick(item)
        else listener?.onAudioLanguageClick(item)
        this.dismiss()
    }

    override fun onAttach(context: Context) {
        // Super gets a context wrapped with the saved locale, while the host check below uses the
        // context as passed. Only an OnboardingActivity host supplies a listener here; with any
        // other host the listener stays whatever was assigned from outside, or null.
        super.onAttach(LocaleManager.wrapWithSavedLocale(context))
        if (context is OnboardingActivity) {
            listener = context.languagesListDialogListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_languages_bottom_sheet_list_dialog,
        container,
        false
    )

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val lang = arguments?.getParcelable<Language>(ARG_LANGUAGE)
        isAppLangDialog = arguments?.getBoolean(ARG_APP_LANGUAGE, false) ?: false
        this.view?.findViewById<TextView>(R.id.title)!!.text =
            arguments?.getString(ARG_TITLE)
        this.view?.findViewById<RecyclerView>(R.id.languageList)!!.layoutManager =
            LinearLayoutManager(context)
        this.view?.findViewById<RecyclerView>(R.id.languageList)!!.adapter =
            arguments?.getParcelableArrayList<Language>(ARG_ITEM_LIST)?.let {
                LanguageAdapter(it, lang, dialogListener)
            }
    }
}
