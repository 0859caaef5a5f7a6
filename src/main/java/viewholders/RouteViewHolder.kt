/*
 * Binds one route row. It loads the thumbnail and fills in the title, place, duration, station
 * count, language and children marker, then sets the download controls. Download state is checked
 * in DownloadManager first and OfflinePathStore second, so an active task takes precedence over a
 * finished download. The class is open so a subclass can reuse bind and the exposed views. The
 * route property is set only by a bind with a non-null path.
 */
package viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.PathProgress
import app.imageloader.DateFormatUtils
import app.imageloader.ImageLoader
import app.imageloader.Languages
import app.imageloader.RoutePlaceLabels
import app.storage.OfflinePathStore
import app.units.bytesToMegabytes
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.ui.DownloadCircleProgressView
import t2.DownloadManager

open class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val thumbnailView: ImageView
    private val titleView: TextView
    private val subtitleView: TextView
    private val hourView: TextView
    private val languageView: TextView
    private val stationCountView: TextView
    private val forChildrenView: View
    val downloadButton: View
    val progressView: DownloadCircleProgressView
    val pathContentView: View
    /**
     * Nullable because the layout may lack a size view; every use goes through a null check or a
     * safe call.
     */
    private val sizeView: TextView?
    lateinit var route: APIRoute

    init {
        // Marks the row clickable once, before any binding happens.
        this.itemView.setClickable(true)

        thumbnailView = this.itemView.findViewById<ImageView>(R.id.thumbnail)
        titleView = this.itemView.findViewById<TextView>(R.id.title)
        subtitleView = this.itemView.findViewById<TextView>(R.id.sub_title)
        hourView = this.itemView.findViewById<TextView>(R.id.hour)
        languageView = this.itemView.findViewById<TextView>(R.id.ears_phone)
        stationCountView = this.itemView.findViewById<TextView>(R.id.number_of_stations)
        forChildrenView = this.itemView.findViewById<View>(R.id.for_children)
        downloadButton = this.itemView.findViewById<View>(R.id.download)
        progressView = this.itemView.findViewById<DownloadCircleProgressView>(R.id.progress)
        pathContentView = this.itemView.findViewById<View>(R.id.path_content)
        sizeView = this.itemView.findViewById<TextView>(R.id.size)
    }


    /**
     * ===== Base Binding Logic =====
     * Binds APIRoute data to UI with support for both download and selection modes
     */
    fun bind(
        path: APIRoute?,
        downloadProgress: PathProgress?,
        showDeleteLayout: Boolean = false
    ) {
        // A null path leaves every view untouched, so the row keeps whatever it showed before. The
        // route property also stays uninitialised if the row was never bound with a path.
        if (path != null) {
            this.route = path

            ImageLoader
                .loadResizedImage(this.itemView.getContext(), thumbnailView, path.imageURLString, 480, 360)

            // The local copy lets the compiler smart-cast the nullable property to non-null inside
            // the block.
            val sizeView = this.sizeView
            if (sizeView != null) {
                val sizeLabel = this.itemView.getResources().getString(R.string.path_download_size)
                sizeView.setText(String.format(sizeLabel, path.totalPathSize.bytesToMegabytes()))
            }

            titleView.setText(path.title)
            RoutePlaceLabels.setPlaceLabel(path, subtitleView)
            hourView.setText(DateFormatUtils.formatDuration(path.duration))
            stationCountView.setText(path.stations.size.toString())
            val language = Languages.findLanguageForLocaleOrUndef(path.mainLanguage)
            languageView.setText(language.resId)
            forChildrenView.setVisibility(if (path.isForChildren) View.VISIBLE else View.INVISIBLE)

            // Download controls appear only for routes that have stations and only when the delete
            // layout is not requested. Otherwise the button, progress and size are all hidden.
            if (!path.stations.isEmpty() && !showDeleteLayout) {
                // Download mode: handle download state
                if (DownloadManager.getInstance().isTaskActive(path.id)) {
                    // An active task shows the progress ring and hides both the download button
                    // and the size.
                    downloadButton.setVisibility(View.GONE)
                    progressView.setVisibility(View.VISIBLE)
                    this.sizeView?.setVisibility(View.GONE)
                } else if (OfflinePathStore
                        .isDownloaded(this.itemView.getContext(), path.id)
                ) {
                    // For an already downloaded route, progress is INVISIBLE rather than GONE, so
                    // it keeps its space in the layout, and no download button is offered.
                    downloadButton.setVisibility(View.GONE)
                    progressView.setVisibility(View.INVISIBLE)
                    this.sizeView?.setVisibility(View.GONE)
                } else {
                    // When the route is neither downloaded nor downloading, the download button is
                    // offered together with the size.
                    downloadButton.setVisibility(View.VISIBLE)
                    progressView.setVisibility(View.INVISIBLE)
                    this.sizeView?.setVisibility(View.VISIBLE)
                }

                // Progress is applied only if the report belongs to this route. A report for
                // another path id, for example, resets the ring to 0, so a recycled row never
                // shows stale progress.
                if (downloadProgress != null && path.id == downloadProgress.pathId) {
                    progressView.setProgress(downloadProgress.progress)
                } else {
                    progressView.setProgress(0)
                }
            } else {
                downloadButton.setVisibility(View.GONE)
                progressView.setVisibility(View.INVISIBLE)
                this.sizeView?.setVisibility(View.GONE)
            }
        }
    }
}
