/*
 * Drives the header controls of the downloaded-paths list from three inputs: the isDownloading
 * flag, the selected paths and the downloaded paths. When the flag is set, the select text and the
 * cancel/delete visibility follow the selection. Otherwise only delete can show, and only when
 * something is downloaded. The empty layout tracks the downloaded list in both cases.
 */
package viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.units.bytesToMegabytes
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

/**
 * Handles downloaded paths UI rendering and button state
 * Shows the delete, cancel and selection controls and the empty layout
 */
class DownloadedPathsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val deleteButton: View
    val cancelButton: View
    private val selectButton: TextView
    private val emptyLayout: View

    init {
        deleteButton = itemView.findViewById<View>(R.id.delete)
        cancelButton = itemView.findViewById<View>(R.id.cancel)
        selectButton = itemView.findViewById<TextView>(R.id.select)
        emptyLayout = itemView.findViewById<View>(R.id.empty_layout)
    }

    fun bindDownloadState(
        isDownloading: Boolean,
        mSelectedDownloadedPath: List<APIRoute>,
        mDownloadedPath: List<APIRoute>
    ) {
        if (isDownloading) {
            // A non-empty selection swaps cancel for delete and reports the summed selection size,
            // converted by bytesToMegabytes.
            if (!mSelectedDownloadedPath.isEmpty()) {
                cancelButton.setVisibility(View.GONE)
                deleteButton.setVisibility(View.VISIBLE)

                var totalSize: Long = 0
                for (p in mSelectedDownloadedPath) {
                    totalSize += p.totalPathSize
                }

                // One selected path uses the singular string with only the size. With three
                // selected paths, for example, the plural string gets the count 3 and the sum of
                // their sizes.
                if (mSelectedDownloadedPath.size == 1) {
                    selectButton.setText(
                        String.format(
                            itemView.getResources()
                                .getString(R.string.path_download_selected_one),
                            totalSize.bytesToMegabytes()
                        )
                    )
                } else {
                    selectButton.setText(
                        String.format(
                            itemView.getResources()
                                .getString(R.string.path_download_selected_multi),
                            mSelectedDownloadedPath.size,
                            totalSize.bytesToMegabytes()
                        )
                    )
                }
            } else {
                // With nothing selected, cancel is offered instead of delete, and the select text
                // shows the path_downloaded_deleting string.
                cancelButton.setVisibility(View.VISIBLE)
                deleteButton.setVisibility(View.GONE)
                selectButton.setText(itemView.getResources().getString(R.string.path_downloaded_deleting))
            }
            selectButton.setVisibility(View.VISIBLE)
        } else {
            cancelButton.setVisibility(View.GONE)
            selectButton.setVisibility(View.GONE)
            // Delete is hidden when there is nothing downloaded to remove.
            deleteButton.setVisibility((if (mDownloadedPath.isEmpty()) View.GONE else View.VISIBLE))
        }

        // This runs in both branches, so the empty layout is visible exactly when the downloaded
        // list is empty, whatever the flag says.
        emptyLayout.setVisibility((if (mDownloadedPath.isEmpty()) View.VISIBLE else View.GONE))
    }

    fun getDeleteButton(): View {
        return deleteButton
    }
}
