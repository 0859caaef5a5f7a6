package viewholders

import android.view.View
import android.widget.TextView
import app.download.PathProgress
import app.imageloader.Languages
import app.imageloader.RoutePlaceLabels
import app.units.bytesToMegabytes
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.Language
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import selection.SelectableHolder

/**
 * ViewHolder for downloaded paths that can be selected for deletion.
 *
 *
 * [bindWithSelection] binds the base layout and then:
 *
 *  - Always binds with the delete layout shown
 *  - Shows the path size in the remove button
 *  - Shows the selected checkmark when applicable
 *  - Disables the content of the built-in Appartement path while selecting
 *
 */
class SelectedPathViewHolder(itemView: View) : RouteViewHolder(itemView), SelectableHolder {
    /**
     * May be absent from the layout, so it is nullable and checked before each use.
     */
    private val selectedIcon: View?
    val deleteLayout: View
    private val removeButton: TextView

    init {
        selectedIcon = itemView.findViewById<View>(R.id.ic_selected)
        deleteLayout = itemView.findViewById<View>(R.id.delete_layout)
        removeButton = itemView.findViewById<TextView>(R.id.remove)
    }

    override val deleteLayoutWidth: Float
        get() = deleteLayout.width.toFloat()

    /**
     * Binds the path together with its selection state.
     */
    fun bindWithSelection(
        path: APIRoute,
        downloadProgress: PathProgress?,
        showDeleteLayout: Boolean,
        selectedDownloadedPath: List<APIRoute>
    ) {
        // Always bind with the delete layout shown
        super.bind(path, downloadProgress, true)

        // The position is read but not used
        adapterPosition

        // Show the path size
        removeButton.text = String.format(
            itemView.getResources().getString(R.string.path_downloaded_delete_size),
            path.totalPathSize.bytesToMegabytes()
        )

        // Set selected indicator
        if (!showDeleteLayout) {
            // Outside delete mode nothing is shown as selected, whatever the selection list holds.
            setSelectedIndicator(false)
        } else {
            // Selection is found with contains, so it relies on APIRoute equality.
            setSelectedIndicator(selectedDownloadedPath.contains(path))
        }

        // Determine if the path content is enabled
        val language: Language = Languages.findLanguageForLocaleOrUndef(path.mainLanguage)
        // Only the apartment route whose main language is marked builtInAppartement is disabled,
        // and only while the delete layout is shown.
        if (path.id == RoutePlaceLabels.apartmentRouteId && language.builtInAppartement) {
            // For built-in Appartement: only allow if not selecting
            pathContentView.isEnabled = !showDeleteLayout
        } else {
            // Set explicitly so a recycled holder does not keep a disabled state from an earlier
            // bind.
            pathContentView.isEnabled = true
        }
    }

    /**
     * Shows or hides the selected indicator
     */
    fun setSelectedIndicator(selected: Boolean) {
        // The item's selected state changes even when the icon is missing.
        itemView.setSelected(selected)
        if (selectedIcon != null) {
            selectedIcon.setVisibility(if (selected) View.VISIBLE else View.GONE)
        }
    }
}
