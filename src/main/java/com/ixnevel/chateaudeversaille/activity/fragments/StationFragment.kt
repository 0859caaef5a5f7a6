/*
 * Shows one place of a route on a screen with a collapsing header, a header image and a list of
 * detail items, and controls playback and offline download for that route. newInstance packs the
 * place and route id into arguments, and onViewCreated reads them back and builds the views. It
 * also subscribes to the list adapter's click streams, which lead to navigation, analytics and
 * audio playback. Those subscriptions live in compositeDisposable until onDestroyView clears them.
 * Between onResume and onPause the fragment is registered on EventBus, and download events there,
 * together with refreshDownloadView, keep the download button, progress circle and play button in
 * step with OfflinePathStore and DownloadManager.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.app.Dialog
import android.graphics.Color
import android.media.session.MediaController
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.phone.SwipeStationActivity
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.ui.DownloadCircleProgressView
import app.adapters.StationDetailAdapter
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.flag.PageChanged
import app.flag.Toggle
import app.identity.StatsReporter
import t2.DownloadManager
import app.download.events.DownloadStart
import app.download.PathId
import app.download.PathProgress
import app.imageloader.FontUtils
import app.imageloader.ImageLoader
import app.imageloader.ScreenUtils
import app.imageloader.ToolbarUtils
import app.storage.Analytics
import app.storage.Navigator
import app.storage.OfflinePathStore

/**
 * The host must be a SwipeStationActivity: onClick and onResume cast the activity to it, so any
 * other host throws ClassCastException there.
 */
class StationFragment : BaseFragment(), View.OnClickListener {


    companion object {
        private val TAG: String = StationFragment::class.java.getSimpleName()

        /**
         * Argument keys, written by newInstance and read back in onViewCreated.
         */
        const val POI = "POI"
        const val ROUTE_ID = "ROUTE_ID"


        /**
         * Stores the place as a Parcelable and the route id as a primitive int.
         */
        fun newInstance(
                place: APIPlace, routeId: Int
        ): StationFragment {
            val fragment = StationFragment()
            val args = Bundle()
            args.putParcelable(POI, place)
            args.putInt(ROUTE_ID, routeId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until onViewCreated runs, and also null if the arguments hold no place under POI.
     */
    var poi: APIPlace? = null
    /**
     * Filled from Bundle.getInt, which returns 0 for a missing key, so after onViewCreated this is
     * never null and the pathId?.let blocks run.
     */
    var pathId: Int? = null


    /**
     * Built on first access by CompositeDisposableFactory. onDestroyView calls clear(), which
     * disposes the held subscriptions but leaves the container usable, so a recreated view can add
     * new ones.
     */
    val compositeDisposable: CompositeDisposable by lazy(CompositeDisposableFactory)

    /**
     * Set when a link item is opened; on the next onResume it triggers one "link" stat for
     * mAPIMedia and is then reset.
     */
    private var mDoesOpenCustomTab: Boolean = false
    private var mAPIMedia: APIMedia? = null

    override fun getLayoutId(): Int = R.layout.fragment_station

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments, for example not through newInstance.
        poi = requireArguments().getParcelable(POI)
        pathId = requireArguments().getInt(ROUTE_ID)

        val appBarLayout = view.findViewById<AppBarLayout>(R.id.appBar)

        view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setTitle("")
        // The same default typeface is applied to both the collapsed and the expanded title.
        view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
                .setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(resources.getAssets()))
        view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
                .setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(resources.getAssets()))
        view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
                .setExpandedTitleColor(Color.TRANSPARENT)

        ToolbarUtils.bindCollapsingToolbarIcon(
                activity as AppCompatActivity, view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar), appBarLayout,
                R.drawable.vector_back_arrow_black, R.color.black, R.color.white
                                              )

        // The offset i is 0 when the bar is fully expanded and grows more negative as it
        // collapses. A Toggle event is posted on every offset change, not only when the state
        // flips.
        view.findViewById<AppBarLayout>(R.id.appBar)
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->

                    if ((view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)) != null) {

                        // This is the visible height of the header. Example: height 600 and i =
                        // -450 give 150; with a scrim trigger of 200, Toggle(true) is posted.
                        val total = (view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)).height + i

                        if (total < (view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar))
                                        .scrimVisibleHeightTrigger
                        ) {
                            EventBus.getDefault().post(Toggle(true))
                        } else {
                            EventBus.getDefault().post(Toggle(false))
                        }
                    }


                    val totalScrollRange = appBarLayout.totalScrollRange
                    // Multiplying by 3 makes the fade finish within the first third of the scroll
                    // range. Example: range 300 and i = -50 give 0.5, so alpha is 0.5; from i =
                    // -100 on, the value reaches 1 and alpha 0.
                    val percentage = Math.abs(i).toFloat() * 3 / totalScrollRange.toFloat()

                    var percentageReally = percentage

                    // The clamp keeps alpha from going negative once more than a third of the
                    // range has been scrolled.
                    if (percentageReally > 1.0f) {
                        percentageReally = 1.0f
                    }

                    if (view.findViewById<FrameLayout>(R.id.downloadContainer)
                            != null
                    ) {
                        view.findViewById<FrameLayout>(R.id.downloadContainer)
                                .alpha = (1 - percentageReally)
                    }

                })

        view.findViewById<ImageView>(R.id.image).setOnClickListener {
            Navigator.openPlaceImage(
                    activity, poi
                                    )
        }

        // Asks for a 640×400 resize; when the place or its URL is null, an empty string is passed
        // instead.
        ImageLoader.loadResizedImage(
                activity, view.findViewById<ImageView>(R.id.image),
                poi?.imageURLString ?: "", 640, 400
                                    )


        view.findViewById<RecyclerView>(R.id.recyclerView)
                .setLayoutManager(LinearLayoutManager(activity))

        // Without a place, the list has no adapter and none of the item streams below are
        // subscribed.
        if (poi != null) {
            val adapter = StationDetailAdapter(requireContext(), poi!!)

            view.findViewById<RecyclerView>(R.id.recyclerView)
                    .setAdapter(adapter)

            compositeDisposable.add(
                    adapter.routeSubject
                            .subscribe { route: APIRoute -> Navigator.openPathDetail(activity, route) }
                                 )

            // Audio items that have an audio URL are played in place; items without one show their
            // transcript instead.
            compositeDisposable.add(
                    adapter.audioSubject
                            .subscribe { media: APIMedia ->
                                if (!media.audioURLString.isNullOrEmpty()) {

                                    // The media the application holds as current before loadMedia
                                    // runs is reported as an "audio" stat, and a start time is
                                    // recorded for it.
                                    val currentMedia: APIMedia? =
                                            ((activity as AppCompatActivity).applicationContext as CastleApplication)
                                                    .currentMedia

                                    if (currentMedia != null) {
                                        StatsReporter.getInstance()
                                                .sendMedia(activity, currentMedia, "audio")
                                        Analytics.recordStartTime(
                                                activity, System.currentTimeMillis(),
                                                "bonus_content_started_at"
                                                                 )
                                    }

                                    val castleApplication =
                                            Realm.getApplicationContext() as CastleApplication
                                    // Recording this place as current lets onResume compare its id
                                    // with poi and choose the pause or play icon.
                                    castleApplication.currentPlace = poi

                                    (Realm.getApplicationContext() as CastleApplication)
                                            .repository.loadMedia(
                                            requireContext(), media, pathId
                                                                    )

                                    // Playback goes through the media controller attached to the
                                    // host activity, so the activity must have a
                                    // MediaControllerCompat set before an audio item is tapped.
                                    val mediaController: MediaController =
                                            MediaControllerCompat.getMediaController(activity as AppCompatActivity)
                                                    .getMediaController() as MediaController
                                    val controllerCompat: MediaController.TransportControls =
                                            mediaController.getTransportControls()
                                    // The media id is the decimal string of the title's hash code
                                    // (0 for a null title), as in the playlist.
                                    controllerCompat.playFromMediaId((media.title?.hashCode() ?: 0).toString(), null)

                                } else {
                                    // On tablets the transcript opens in a dialog pinned to the
                                    // start edge at 70% of the screen width (a 1200 px screen
                                    // gives 840 px), and no start time is recorded. On phones the
                                    // transcript opens in its own screen after the start time is
                                    // recorded.
                                    if (resources.getBoolean(R.bool.is_tablet) ) {
                                        val layout: LayoutInflater = LayoutInflater.from(activity)

                                        val modalDialog: View = layout.inflate(R.layout.activity_transcript, null)

                                        val dialog: Dialog = Dialog(requireActivity(), R.style.CalendarDialog)
                                        dialog.setContentView(modalDialog)
                                        dialog.setCancelable(true)
                                        dialog.window!!.setLayout(
                                                ScreenUtils.getScreenWidth(activity) * 7 / 10, ViewGroup
                                                                                                       .LayoutParams.MATCH_PARENT
                                                                 )
                                        dialog.window!!.setGravity(Gravity.START)

                                        dialog.show()

                                        // Tapping anywhere on the dialog content or on the close
                                        // view dismisses it.
                                        modalDialog.setOnClickListener { view -> dialog.dismiss() }

                                        modalDialog.findViewById<View>(R.id.close).setOnClickListener { view -> dialog.dismiss() }

                                        // Title and text are set only when non-empty, so an empty
                                        // field keeps whatever the layout shows by default.
                                        if (!TextUtils.isEmpty(media.title)) {
                                            modalDialog.findViewById<TextView>(R.id.title)
                                                    .setText(media.title)
                                        }


                                        if (!TextUtils.isEmpty(media.text)) {
                                            modalDialog.findViewById<TextView>(R.id.text)
                                                    .setText(media.text)
                                        }
                                    }else {
                                        Analytics.recordStartTime(
                                                activity, System.currentTimeMillis(), "bonus_content_started_at"
                                                                 )
                                        Navigator.openTranscript(activity, media)
                                    }
                                }
                            }
                                 )

            // Video items record a start time and open the video screen.
            compositeDisposable.add(
                    adapter.videoSubject
                            .subscribe { media: APIMedia ->
                                Analytics.recordStartTime(
                                        activity, System.currentTimeMillis(),
                                        "bonus_content_started_at"
                                                         )
                                Navigator.openMediaVideo(activity, media)
                            }
                                 )

            // Image items record a start time and then open the audio player screen with the
            // place, the media and the route id.
            compositeDisposable.add(
                    adapter.imageSubject
                            .subscribe { media: APIMedia ->
                                Analytics.recordStartTime(
                                        activity, System.currentTimeMillis(),
                                        "bonus_content_started_at"
                                                         )
                                Navigator.openAudioPlayer(
                                        activity, poi, media, pathId
                                                         )
                            }
                                 )

            // The flag and media are set before the URL opens, so the onResume that follows on
            // return can send the "link" stat.
            compositeDisposable.add(
                    adapter.linkSubject
                            .subscribe { media: APIMedia ->
                                Analytics.recordStartTime(
                                        activity, System.currentTimeMillis(),
                                        "bonus_content_started_at"
                                                         )
                                mDoesOpenCustomTab = true
                                mAPIMedia = media
                                Navigator.openWebUrl(activity, media.linkURLString)
                            }
                                 )

            // Promo blocks open their action URL without any analytics call.
            compositeDisposable.add(
                    adapter.promoSubject
                            .subscribe { block: APIPromoBlock -> Navigator.openWebUrl(activity, block.actionURLString) }
                                 )
        }

        // The fab, the download button and the progress circle share onClick. The safe calls allow
        // layouts that lack the download views.
        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(this)


        val downloadButton = view.findViewById<ImageView>(R.id.download)
        downloadButton?.setOnClickListener(this)

        val downloadProgress = view.findViewById<DownloadCircleProgressView>(R.id.progress)
        downloadProgress?.setOnClickListener(this)
    }

    /**
     * Download and fab taps ask the host activity to play this place; a tap on the progress circle
     * cancels the route's active download.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.download -> when (activity) {
                null -> {
                }
                else -> poi?.let { (activity as SwipeStationActivity).playPOI(it) }
            }

            R.id.fab -> when (activity) {
                null -> {
                }
                else -> poi?.let { (activity as SwipeStationActivity).playPOI(it) }
            }

            // A tap does nothing unless the task is active. Cancelling clears both the downloaded
            // and the requested marks in the store, and refreshDownloadView then shows the
            // download button again.
            R.id.progress -> pathId?.let {
                val pathId = it
                if (DownloadManager.manager.isTaskActive(pathId)) {
                    DownloadManager.manager.cancelTask(pathId)

                    //restore view
                    val store = OfflinePathStore
                    store.removeDownloaded(requireContext(), pathId)
                    store.removeRequested(requireContext(), pathId)

                    refreshDownloadView()
                }
            }
        }


    }

    override fun onDestroyView() {
        // Subscriptions are cleared before super so that no item click is handled against a view
        // that is being torn down.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register call in onResume, so events arrive only while the fragment is
        // resumed. State missed while paused is rebuilt by refreshDownloadView on resume.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {

        super.onResume()

        EventBus.getDefault().register(this)

        refreshDownloadView()

        // A true flag means a link was opened from this fragment; the stat is sent once, and both
        // fields are reset.
        if (mDoesOpenCustomTab) {
            mDoesOpenCustomTab = false
            if (mAPIMedia != null) {
                StatsReporter.getInstance().sendMedia(activity, mAPIMedia, "link")
            }
            mAPIMedia = null
        }


        // The fab shows pause only when the host's state equals 3 and the application's current
        // place has the same id as poi; otherwise it shows play. When there is no current place,
        // the icon is left unchanged.
        val activity = requireActivity()
        (activity.applicationContext as CastleApplication).currentPlace?.let {place ->
            if ((getActivity() as SwipeStationActivity?)!!.state ==
                    3 &&
                    place.id == poi?.id
            ) {
                view!!.findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.vector_pause_white)
            } else {
                view!!.findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.vector_play_white)
            }
        }
    }

    /**
     * Rebuilds the download area from OfflinePathStore and DownloadManager. A downloaded route
     * hides the container and shows the fab. Otherwise the container is shown with the progress
     * circle if a task is active or the button if not, and the fab is removed with GONE. With no
     * view, the safe calls change nothing.
     */
    private fun refreshDownloadView() {

        val downloadButton = view?.findViewById<ImageView>(R.id.download)

        val downloadProgress = view?.findViewById<DownloadCircleProgressView>(R.id.progress)

        val container = view?.findViewById<FrameLayout>(R.id.downloadContainer)

        pathId?.let {
            val downloaded = OfflinePathStore
                    .isDownloaded(requireContext(), it)

            if (downloaded) {
                container?.visibility = View.INVISIBLE
                val fab = view?.findViewById<FloatingActionButton>(R.id.fab)
                fab?.visibility = View.VISIBLE
            } else {
                container?.visibility = View.VISIBLE

                if (DownloadManager.manager.isTaskActive(it)) {
                    //show progress
                    downloadButton?.visibility = View.INVISIBLE
                    downloadProgress?.visibility = View.VISIBLE
                } else {
                    //show download button
                    downloadButton?.visibility = View.VISIBLE
                    downloadProgress?.visibility = View.INVISIBLE
                }

                val fab = view?.findViewById<FloatingActionButton>(R.id.fab)
                fab?.visibility = View.GONE
            }
        }

    }

    /**
     * Called from outside this class to set the fab icon. view!! throws if the view has not been
     * created yet or has already been destroyed.
     */
    fun setFABRes(resId: Int) {
        view!!.findViewById<FloatingActionButton>(R.id.fab).setImageResource(resId)
    }

    /**
     * Each PageChanged event scrolls the list back to its first item and expands the app bar, so
     * the page is shown from the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveScrim(event: PageChanged) {

        if ((view?.findViewById<RecyclerView>(R.id.recyclerView)) != null) {
            val layout = (view!!.findViewById<RecyclerView>(R.id.recyclerView)).layoutManager as LinearLayoutManager
            layout.scrollToPositionWithOffset(0, 0)
        }

        if ((view?.findViewById<AppBarLayout>(R.id.appBar)) != null) {
            view!!.findViewById<AppBarLayout>(R.id.appBar).setExpanded(true)
        }
    }


    /**
     * The event's path is not checked, so any download start triggers a full refresh of this
     * route's download area.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChange(downloadStart: DownloadStart) {
        // A download has started: show its progress circle if it is this route's.
        refreshDownloadView()
    }

    /**
     * Progress for other routes is ignored. For this route the circle gets the new value, the
     * button is removed with GONE and the circle is made visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressChange(downloadProgress: PathProgress) {
        val pathId = downloadProgress.pathId

        this.pathId?.let {
            if (pathId != it) {
                return
            }

            val progress = downloadProgress.progress
            view?.findViewById<DownloadCircleProgressView>(R.id.progress)
                    ?.setProgress(progress)

            //hide download button
            val downloadButton = view?.findViewById<ImageView>(R.id.download)
            downloadButton?.visibility = View.GONE

            //show progress
            val downloadProgressView = view?.findViewById<DownloadCircleProgressView>(R.id.progress)
            downloadProgressView?.visibility = View.VISIBLE
        }

    }

    /**
     * The result is read back from OfflinePathStore rather than taken from the event: a route
     * marked downloaded shows the fab, and any other route gets the download button back with the
     * progress circle hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadComplete(downloadComplete: PathId) {
        val pathId = downloadComplete.pathId

        this.pathId?.takeIf { pathId == it}?.let{ it ->

            val store = OfflinePathStore
            val downloaded = store.isDownloaded(requireContext(), it)

            if (downloaded) {
                val fab = view?.findViewById<FloatingActionButton>(R.id.fab)
                fab?.visibility = View.VISIBLE

                val container = view?.findViewById<FrameLayout>(R.id.downloadContainer)
                container?.visibility = View.INVISIBLE

            } else {
                //show download button
                val container =  view?.findViewById<FrameLayout>(R.id.downloadContainer)
                container?.visibility= View.VISIBLE

                val downloadButton = view?.findViewById<ImageView>(R.id.download)
                downloadButton?.visibility = View.VISIBLE

                //hide progress
                val downloadCircleProgressView = view?.findViewById<DownloadCircleProgressView>(R.id.progress)
                downloadCircleProgressView?.visibility = View.INVISIBLE
            }
        }
    }


    /**
     * A single function object passed to lazy as its initializer. Each fragment's lazy delegate
     * calls invoke once, so each fragment gets its own CompositeDisposable.
     */
    private object CompositeDisposableFactory : () -> CompositeDisposable {
        override fun invoke(): CompositeDisposable {
            return CompositeDisposable()
        }
    }

}
