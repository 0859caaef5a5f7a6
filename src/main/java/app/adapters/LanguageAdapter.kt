/*
 * Shows a list of languages, marking the row equal to the current language as selected and the
 * final row as last, and hands the click callback to each row's holder.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.language.LanguageViewHolder
import com.ixnevel.chateaudeversaille.activity.model.Language

class LanguageAdapter(private val languagesList: List<Language>, private val language: Language?,
                      private val listener: (Language) -> Unit)
    : RecyclerView.Adapter<LanguageViewHolder>() {

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // Matching uses equality; when language is null, no row is selected.
        val isSelected = language == languagesList[position]
        val isLast = position == (languagesList.size - 1)
        holder.bind(languagesList[position], isSelected, isLast, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LanguageViewHolder(LayoutInflater.from(parent.context), parent)

    override fun getItemCount() = languagesList.size
}
