package app.ui.language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.Language

/**
 * One row of a language list: the language's name, a tick when it is the current choice, and a
 * separator under every row but the last.
 */
class LanguageViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_language, parent, false)) {

    private val name = itemView.findViewById<TextView>(R.id.language_name)!!
    private val selected = itemView.findViewById<ImageView>(R.id.language_selected)!!
    private val separator = itemView.findViewById<View>(R.id.language_separator)!!

    fun bind(language: Language, isSelected: Boolean, isLast: Boolean, listener: (Language) -> Unit) {
        name.setText(language.resId)
        selected.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        separator.visibility = if (isLast) View.GONE else View.VISIBLE
        itemView.setOnClickListener { listener(language) }
    }
}
