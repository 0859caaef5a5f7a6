package viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.units.bytesToMegabytes
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

/**
 * Handles download-all UI rendering and totals
 *
 *
 * Responsible for:
 *
 *  - Displaying total size calculation
 *  - Showing/hiding the total size based on undownloaded paths
 *  - Updating button text based on download state
 *  - Computing total file size across all undownloaded paths
 *
 */
class DownloadAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val downloadAllButton: TextView
    private val totalSizeText: TextView

    init {
        downloadAllButton = itemView.findViewById<TextView>(R.id.download_all)
        totalSizeText = itemView.findViewById<TextView>(R.id.totalSize)
    }

    /**
     * Bind download-all button with current state.
     *
     * @param isDisabled true to disable the button
     * @param isDownloading true to show the downloading title
     * @param undownloadedPath paths that are not downloaded yet
     */
    fun bindDownloadAll(isDisabled: Boolean, isDownloading: Boolean, undownloadedPath: List<APIRoute>) {
        // The enabled state is set independently of the downloading title.
        downloadAllButton.setEnabled(!isDisabled)

        if (isDownloading) {
            downloadAllButton.setText(itemView.getResources().getString(R.string.download_title) + "...")
        } else {
            downloadAllButton.setText(itemView.getResources().getString(R.string.path_download_all))
        }

        // With nothing left to download the total is hidden and not computed.
        if (undownloadedPath.isEmpty()) {
            totalSizeText.setVisibility(View.GONE)
        } else {
            totalSizeText.setVisibility(View.VISIBLE)

            // Calculate total size of undownloaded paths
            var totalSize: Long = 0
            for (p in undownloadedPath) {
                totalSize += p.totalPathSize
            }
            // toLong drops any fractional part of the megabyte value, for example 12.7 becomes 12.
            totalSizeText.setText(
                itemView.getResources().getString(
                    R.string.path_download_total_size,
                    totalSize.bytesToMegabytes().toLong()
                )
            )
        }
    }

    fun getDownloadAllButton(): TextView {
        return downloadAllButton
    }
}
