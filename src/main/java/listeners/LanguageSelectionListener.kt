package listeners

import com.ixnevel.chateaudeversaille.activity.model.Language

/**
 * Receives the language picked in a language list.
 */
interface LanguageSelectionListener {
    fun onAppLanguageClick(item: Language)
    fun onAudioLanguageClick(item: Language)
}
