/*
 * Lists routes in a RecyclerView as one flat mixed list: the Int marker 0 heads the downloaded
 * routes, and the Int marker 1 heads the rest, but only when some routes are not downloaded.
 * refreshData rebuilds that list from RealmRepository.routesCopy. It asks OfflinePathStore whether
 * each route is downloaded and writes each route back into Realm in a single transaction. Row taps
 * do no work here; they are pushed out on the public PublishRelay fields, so a host has to
 * subscribe to act on them. A selection mode, toggled from the first header, gathers downloaded
 * routes and emits them together on selectedRoutesSubject, while updateDownloadProgress redraws
 * only the row whose id matches the progress.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.RealmRepository
import app.download.PathProgress
import app.imageloader.Languages
import app.imageloader.RoutePlaceLabels
import app.imageloader.ViewInflater
import app.log.Logger
import com.jakewharton.rxrelay2.PublishRelay
import app.storage.OfflinePathStore
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.Language
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import io.realm.Realm
import viewholders.DownloadAllViewHolder
import viewholders.DownloadedPathsViewHolder
import viewholders.RouteViewHolder
import viewholders.SelectedPathViewHolder

/**
 * Adapter to handle downloads and display routes/paths
 */
class PathAdapter(context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Last progress passed to updateDownloadProgress; null until the first report, then handed to
     * every not-downloaded row on bind.
     */
    private var downloadProgress: PathProgress? = null
    /**
     * Int 0 and Int 1 are header markers and every other element is an APIRoute; an index in this
     * list is the adapter position.
     */
    private var data: ArrayList<Any>? = null
    private var context: Context? = null
    /**
     * While true, tapping a downloaded row toggles it in selectedRoutes instead of emitting on
     * routeClickSubject.
     */
    private var selectionMode = false
    /**
     * Set by onSelectAllClick, reset only when refreshData finds a route that is not downloaded,
     * and passed to the download-all header.
     */
    private var allDownloaded = false
    private val downloadedRoutes: MutableList<APIRoute> = ArrayList()
    private val notDownloadedRoutes: MutableList<APIRoute> = ArrayList()
    /**
     * A var because the selection handlers swap in a new list, so a list already emitted on
     * selectedRoutesSubject is not the one refreshData later clears.
     */
    private var selectedRoutes: MutableList<APIRoute> = ArrayList()

    /**
     * Each relay emits only to current subscribers; a click made while nothing subscribes is
     * dropped.
     */
    val routeClickSubject: PublishRelay<APIRoute> = PublishRelay.create()
    val routeInfoSubject: PublishRelay<APIRoute> = PublishRelay.create()
    val routeMapSubject: PublishRelay<APIRoute> = PublishRelay.create()
    val routesWithStationsSubject: PublishRelay<ArrayList<APIRoute>> = PublishRelay.create()
    val downloadSubject: PublishRelay<APIRoute> = PublishRelay.create()
    val selectedRoutesSubject: PublishRelay<List<APIRoute>> = PublishRelay.create()

    /**
     * Bound only to downloaded rows (type 3); position is the value captured when the row was
     * bound.
     */
    private fun onRouteItemClick(route: APIRoute, position: Int, view: View?) {
        if (selectionMode) {
            val language: Language = Languages.findLanguageForLocaleOrUndef(route.getMainLanguage())
            // The apartment route is never added to the selection when its main language has
            // builtInAppartement set.
            if (route.getId() == RoutePlaceLabels.apartmentRouteId && language.builtInAppartement) {
                // The apartment route in built-in cannot be selected.
                return
            }
            // A second tap on the same route removes it, so each tap flips membership.
            if (selectedRoutes.contains(route)) {
                selectedRoutes.remove(route)
            } else {
                selectedRoutes.add(route)
            }
            // Position 0 always holds the marker 0 header, which draws from selectedRoutes; the
            // tapped row is redrawn too.
            notifyItemChanged(0)
            notifyItemChanged(position)
        } else {
            routeClickSubject.accept(route)
        }
    }

    /**
     * selectionMode is cleared without a notify call, so rows pick up the new flag only when next
     * bound.
     */
    private fun onDownloadClick(route: APIRoute, view: View?) {
        selectionMode = false
        downloadSubject.accept(route)
    }

    private fun onRouteClick(route: APIRoute, view: View?) {
        routeClickSubject.accept(route)
    }

    private fun onRouteInfoClick(route: APIRoute, view: View?) {
        routeInfoSubject.accept(route)
    }

    private fun onRouteMapClick(route: APIRoute, view: View?) {
        routeMapSubject.accept(route)
    }

    /**
     * The header's delete button works in two steps: with nothing selected it enters selection
     * mode, and with a selection it emits it and leaves. Example: after two routes are picked, a
     * tap emits the two-route list and leaves an empty selection. Tapping in selection mode with
     * nothing picked keeps the mode on.
     */
    private fun onSelectionToggle(view: View?) {
        if (selectedRoutes.isEmpty()) {
            selectionMode = true
        } else {
            selectionMode = false
            if (!selectedRoutes.isEmpty()) {
                selectedRoutesSubject.accept(selectedRoutes)
            }
            // Swapping in a new list instead of clearing keeps the emitted list intact for
            // subscribers.
            selectedRoutes = ArrayList()
        }
        // A full refresh is used because the mode flag changes how every row binds.
        notifyDataSetChanged()
    }

    /**
     * Leaves selection mode without emitting anything.
     */
    private fun onSelectionCancel(view: View?) {
        selectionMode = false
        selectedRoutes = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Emits, as one list, the not-downloaded routes that have at least one station, without
     * duplicates; routes with null or empty stations are skipped. allDownloaded turns true at
     * once, before any download result.
     */
    private fun onSelectAllClick(view: View?) {
        allDownloaded = true
        val routes = ArrayList<APIRoute>()
        for (route in notDownloadedRoutes) {
            if (!routes.contains(route) && !route.getStations().isNullOrEmpty())
                routes.add(route)
        }
        routesWithStationsSubject.accept(routes)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    // View types: 1 downloaded routes header, 2 route, 3 downloaded route, 4 download all header
    override fun getItemViewType(position: Int): Int {
        val itemValue: Any = data!![position]
        // Example: data [0, downloaded A, 1, B] gives types 1, 3, 4, 2; every Int other than 0
        // maps to 4.
        if (itemValue is Int) {
            return if (itemValue == 0) {
                1
            } else {
                4
            }
        } else if (itemValue is APIRoute) {
            // The flag read here is the one refreshData wrote from OfflinePathStore.
            return if (itemValue.isDownloaded()) {
                3
            } else 2
        }
        // Any other element type falls back to a plain route row.
        return 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Listeners are set again on every bind, so each closure captures the item now at this
        // position.
        when (holder.getItemViewType()) {
            1 -> {
                val firstSectionViewHolder: DownloadedPathsViewHolder = holder as DownloadedPathsViewHolder
                firstSectionViewHolder.bindDownloadState(selectionMode, selectedRoutes, downloadedRoutes)
                firstSectionViewHolder.getDeleteButton().setOnClickListener(View.OnClickListener { view -> onSelectionToggle(view) })
                firstSectionViewHolder.cancelButton.setOnClickListener(View.OnClickListener { view -> onSelectionCancel(view) })
            }

            2 -> {
                val item: APIRoute = data!![position] as APIRoute
                val vh: RouteViewHolder = holder as RouteViewHolder
                // Every type-2 row gets the same progress object, whichever route it concerns.
                vh.bind(item, downloadProgress)
                vh.pathContentView.setSelected(selectionMode)
                vh.itemView.setOnClickListener(View.OnClickListener { view -> onRouteClick(item, view) })
                // The download button emits on routeInfoSubject (the download prompt) and the
                // progress view on downloadSubject (cancel).
                vh.downloadButton.setOnClickListener(View.OnClickListener { view -> onRouteInfoClick(item, view) })
                // Tapping the progress view sets selectionMode to false before emitting.
                vh.progressView.setOnClickListener(View.OnClickListener { view -> onDownloadClick(item, view) })
            }

            3 -> {
                val route: APIRoute = data!![position] as APIRoute
                val selectedVH: SelectedPathViewHolder = holder as SelectedPathViewHolder
                selectedVH.bindWithSelection(route, null, selectionMode, selectedRoutes)
                // The captured position is what onRouteItemClick passes to notifyItemChanged.
                selectedVH.pathContentView.setOnClickListener(View.OnClickListener { view -> onRouteItemClick(route, position, view) })
                // The delete area of a downloaded row emits on downloadSubject too, the same relay
                // as the progress view of a not-downloaded row.
                selectedVH.deleteLayout.setOnClickListener(View.OnClickListener { view -> onDownloadClick(route, view) })
            }

            4 -> {
                val secondSectionVH: DownloadAllViewHolder = holder as DownloadAllViewHolder
                secondSectionVH.bindDownloadAll(selectionMode, allDownloaded, notDownloadedRoutes)
                secondSectionVH.getDownloadAllButton().setOnClickListener(View.OnClickListener { view -> onSelectAllClick(view) })
            }

            else -> throw IllegalStateException("Can't bind view holder for view type : " + holder.getItemViewType())
        }
    }

    /**
     * The view-type numbers match getItemViewType, and each one inflates its own layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                val v: View = ViewInflater.inflateFromParent(parent, R.layout.item_path_first_section)
                viewHolder = DownloadedPathsViewHolder(v)
            }

            2 -> {
                val itemView: View = ViewInflater.inflateFromParent(parent, R.layout.item_path)
                viewHolder = RouteViewHolder(itemView)
            }

            3 -> {
                val view: View = ViewInflater.inflateFromParent(parent, R.layout.item_path_downloaded)
                viewHolder = SelectedPathViewHolder(view)
            }

            4 -> {
                val view: View = ViewInflater.inflateFromParent(parent, R.layout.item_path_second_section)
                viewHolder = DownloadAllViewHolder(view)
            }

            else -> throw IllegalStateException("Can't create view holder for the given view type : " + viewType)
        }

        return viewHolder
    }

    /**
     * Refresh adapter data by retrieving the routes from database.
     */
    fun refreshData(context: Context?) {
        // context is used with !!, so it must be non-null whenever the repository returns any
        // route.
        Logger.warn("refreshData")
        this.context = context
        val routes: List<APIRoute> = RealmRepository.routesCopy
        downloadedRoutes.clear()
        notDownloadedRoutes.clear()
        // The current selection list is cleared in place, so any selection in progress is lost on
        // refresh.
        selectedRoutes.clear()
        data = ArrayList()
        // The marker 0 always sits at position 0, which onRouteItemClick relies on when it calls
        // notifyItemChanged(0).
        data!!.add(0)

        // use closes the Realm instance afterwards; inside one transaction, each route's new
        // downloaded flag is written back with copyToRealmOrUpdate.
        Realm.getDefaultInstance().use {
            it.executeTransaction { _ ->
            for (route in routes) {
                if (OfflinePathStore.isDownloaded(this.context!!, route.getId())) {
                    route.setDownloaded(true)
                    downloadedRoutes.add(route)
                } else {
                    route.setDownloaded(false)
                    notDownloadedRoutes.add(route)
                    allDownloaded = false
                }
                it.copyToRealmOrUpdate(route)
            }
            }
        }

        // Example: three routes with two downloaded yields [0, d1, d2, 1, n1]; with none left
        // undownloaded, the marker 1 and its section are omitted.
        data!!.addAll(downloadedRoutes)
        if (!notDownloadedRoutes.isEmpty()) {
            data!!.add(1)
            data!!.addAll(notDownloadedRoutes)
        }
        notifyDataSetChanged()
    }

    fun updateDownloadProgress(downloadProgress: PathProgress) {
        this.downloadProgress = downloadProgress
        // The scan stops at the first route whose id matches; with no match nothing redraws, but
        // the stored progress is used on the next bind.
        for (i in data!!.indices) {
            val item: Any = data!![i]
            if (item is APIRoute && item.getId() == downloadProgress.pathId) {
                notifyItemChanged(i)
                return
            }
        }
    }

    init {
        // Runs after the property initializers above, so the lists exist; the constructor
        // therefore performs the Realm transaction on the calling thread.
        refreshData(context)
    }
}
