/*
 * Wires a PathAdapter to download state. Each adapter subject is subscribed once per view, and the
 * subscriptions are cleared with the view. OfflinePathStore's requested and downloaded flags and
 * DownloadManager's active tasks decide what each click does. Progress and completion events
 * arrive on the main thread through EventBus only between onResume and onPause. Every change ends
 * in refresh(), which has the adapter reload its rows from that state.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PathAdapter
import app.download.PathId
import app.download.PathProgress
import app.imageloader.DownloadPrompts
import app.imageloader.MediaCache
import app.storage.Navigator
import app.storage.OfflinePathStore
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import t2.DownloadManager

/**
 * The routes tab of the Visit screen, over PathAdapter: a row opens the route detail; the
 * download button asks to confirm and downloads the route, the progress circle cancels it; the
 * downloaded section deletes one route or a selection; "download all" downloads every route left.
 */
class PathListFragment : BaseFragment() {

    /**
     * Nullable because it exists only between onViewCreated and the end of the fragment; callers
     * go through ?. and skip when it is missing.
     */
    private var adapter: PathAdapter? = null
    private val disposables = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.fragment_path_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pathAdapter = PathAdapter(requireContext())
        adapter = pathAdapter
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = pathAdapter

        disposables.add(pathAdapter.routeClickSubject.subscribe { Navigator.openPathDetail(activity, it) })
        disposables.add(pathAdapter.routeInfoSubject.subscribe { confirmDownload(it) })
        disposables.add(pathAdapter.downloadSubject.subscribe { onDownloadClick(it) })
        // Each selected route is deleted one by one, then the list is reloaded once for the whole
        // batch.
        disposables.add(pathAdapter.selectedRoutesSubject.subscribe { routes -> routes.forEach { delete(it) }; refresh() })
        disposables.add(pathAdapter.routesWithStationsSubject.subscribe { routes ->
            routes.forEach { OfflinePathStore.addRequested(requireContext(), it.id) }
            // The application context is passed because the downloads outlive this fragment and
            // its activity.
            DownloadManager.manager.enqueueRoutes(requireContext().applicationContext, routes.map { it.id })
            refresh()
        })
    }

    override fun onResume() {
        super.onResume()
        // Events are received only while resumed. The refresh after registering picks up any
        // progress or completion missed while paused.
        EventBus.getDefault().register(this)
        refresh()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the container usable when the fragment creates a new
        // view, for example coming back from the back stack.
        disposables.clear()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressChange(progress: PathProgress) {
        adapter?.updateDownloadProgress(progress)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadComplete(pathId: PathId) {
        // The finished path's id is not used; the whole list is reloaded so the route moves to the
        // downloaded section.
        refresh()
    }

    private fun refresh() {
        adapter?.refreshData(requireContext())
    }

    private fun confirmDownload(route: APIRoute) {
        // A route already downloading gets no second prompt or enqueue.
        if (DownloadManager.manager.isTaskActive(route.id)) return
        DownloadPrompts.buildDownloadSizePrompt(requireActivity(), route)
            .onPositive { _, _ ->
                OfflinePathStore.addRequested(requireContext(), route.id)
                // Marked requested first, then enqueued, then refreshed; the refresh shows the new
                // requested state at once.
                DownloadManager.manager.enqueueRoute(requireContext().applicationContext, route)
                refresh()
            }
            .show()
    }

    /**
     * The progress circle of a route being downloaded cancels it; the delete button of a
     * downloaded route deletes its files.
     */
    private fun onDownloadClick(route: APIRoute) {
        // An active task wins over the downloaded flag: the tap cancels the download and drops the
        // request. A route neither active nor downloaded is left as is, but the list still
        // refreshes.
        if (DownloadManager.manager.isTaskActive(route.id)) {
            DownloadManager.manager.cancelTask(route.id)
            OfflinePathStore.removeRequested(requireContext(), route.id)
        } else if (OfflinePathStore.isDownloaded(requireContext(), route.id)) {
            delete(route)
        }
        refresh()
    }

    /**
     * Removes the route's cached audio and both store flags, so the route goes back to the
     * not-downloaded state.
     */
    private fun delete(route: APIRoute) {
        MediaCache.clearRouteAudio(requireContext(), route)
        OfflinePathStore.removeDownloaded(requireContext(), route.id)
        OfflinePathStore.removeRequested(requireContext(), route.id)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PathListFragment = PathListFragment()
    }
}
