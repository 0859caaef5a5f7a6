/*
 * Runs the welcome screen: a collapsing header over a grid of today's schedules, news and action
 * buttons, with taps turning into navigation. initViews builds the views and an adapter with empty
 * schedules and the current news, then subscribes to the adapter's subjects. Each onResume fetches
 * today's schedules on an io thread, switching to ScheduleCache.load if the request fails. The
 * observer saves the schedules, refreshes the adapter, scrolls to the top and may start the
 * player. Every subscription goes into mCompositeDisposable, which onDestroy disposes before
 * sending the visit and clearing the session.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WelcomeAdapter
import app.data.RealmRepository
import t2.DownloadManager
import app.identity.SessionId
import app.identity.StatsReporter
import app.imageloader.DateFormatUtils
import app.imageloader.FontUtils
import app.imageloader.PermissionUtils
import app.imageloader.SnackbarHelper
import app.imageloader.ToolbarUtils
import app.log.Logger
import app.network.ScheduleService
import app.offline.ScheduleCache
import app.storage.FavoritesStore
import app.storage.LanguagePreferences
import app.storage.Navigator
import com.batch.android.Batch
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class WelcomeActivity : BaseDrawerActivity() {

    /**
     * Created in initViews and only rebuilt by the schedule observer if it is still null then; the
     * span lookup and the favorite handlers dereference it with !!.
     */
    private var mAdapter: WelcomeAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds the adapter taps, the permission request, every schedule fetch and every scroll timer.
     * Once disposed in onDestroy, anything added later is disposed at once.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Kept so scrollToTop can reset the list position after new schedules arrive.
     */
    private var mLayoutManager: GridLayoutManager? = null
    /**
     * Kept so scrollToTop can expand the header again.
     */
    private var mAppBarLayout: AppBarLayout? = null

    override fun getLayoutId(): Int = R.layout.activity_welcome

    override fun getTitleId(): Int = R.string.menu_item_welcome
    override fun getNavigationId(): Int = MenuFragment.ENTRY_ITEM_WELCOME

    override fun initViews() {
        // With do-not-disturb off, any message Batch popped as pending is shown right away, before
        // the drawer setup in super.initViews.
        Batch.Messaging.setDoNotDisturbEnabled(false)
        val pendingMessage = Batch.Messaging.popPendingMessage()
        if (pendingMessage != null) {
            Batch.Messaging.show(this, pendingMessage)
        }
        super.initViews()

        val background = findViewById<View>(R.id.thumbnail)!!
        // The transition names reuse SplashActivity's tags, so the splash background and logo can
        // map onto these views in a shared-element transition.
        ViewCompat.setTransitionName(background, SplashActivity.tagBackground)

        val logo = findViewById<View>(R.id.logo_splash)!!
        ViewCompat.setTransitionName(logo, SplashActivity.tagLogo)

        val collapsingToolbarLayout: CollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar)!!
        collapsingToolbarLayout.setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(assets))
        collapsingToolbarLayout.setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(assets))
        collapsingToolbarLayout.title = getString(getTitleId())
        // A transparent expanded title means the title text shows only once the toolbar has
        // collapsed.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)

        mAppBarLayout = findViewById(R.id.app_bar)

        ToolbarUtils.bindCollapsingToolbarIcon(
            this,
            collapsingToolbarLayout,
            mAppBarLayout!!,
            R.drawable.vector_menu_black,
            R.color.black,
            R.color.white
        )

        // The column count comes from a resource, so phones and tablets can use different grids.
        mLayoutManager = GridLayoutManager(applicationContext, resources.getInteger(R.integer.welcome_column))
        if (isTablet()) {
            // Only on tablets, items of view type 5 take one span and every other item takes two.
            // With two columns, two type-5 items share a row while each other item fills a whole
            // row.
            mLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (mAdapter!!.getItemViewType(position) == 5) {
                        1
                    } else {
                        2
                    }
                }
            }
        }

        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView!!.layoutManager = mLayoutManager
        val news = ArrayList(RealmRepository.sortedNews)
        // The schedule list starts empty and is filled when the first fetch from onResume reaches
        // updateData.
        mAdapter = WelcomeAdapter(ArrayList(), news)
        mRecyclerView!!.adapter = mAdapter

        // Each adapter subject is observed on the main thread because every handler starts an
        // activity or shows UI. The subscriptions stay in the composite until onDestroy.
        mAdapter?.let {
            mCompositeDisposable.add(it.alertSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { alert -> Navigator.openWebUrl(this@WelcomeActivity, alert.linkURLString) })
            mCompositeDisposable.add(it.firstButtonSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { Navigator.openDiscover(this@WelcomeActivity) })
            mCompositeDisposable.add(it.secondButtonSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                Batch.User.trackEvent("visited_page", "start_visit")
                Navigator.openPaths(this@WelcomeActivity)
            })
            mCompositeDisposable.add(it.searchSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { text -> Navigator.openInformation(this@WelcomeActivity, text, null) })
            mCompositeDisposable.add(it.thirdButtonSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                Batch.User.trackEvent("opened_ticketing")
                Navigator.openWebUrl(this@WelcomeActivity, resources.getString(R.string.path_buy_tickets_url))
            })
            mCompositeDisposable.add(it.placeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { place ->
                val route = RealmRepository.findRouteByStation(place)
                Navigator.openStationDetail(this@WelcomeActivity, route, place)
            })
            mCompositeDisposable.add(it.favoritePlaceSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe { place -> onFavoriteClick(place) })
            mCompositeDisposable.add(it.newsSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe { news -> Navigator.openEventDetail(this@WelcomeActivity, news) })
        }
        val intent = intent
        // Once a deeplink has been dispatched, the data is cleared so a later read of this intent
        // does not open the same target again.
        if (Navigator.dispatchDeeplink(this, intent.data)) {
            intent.data = null
        }
    }

    override fun onBackPressed() {
        // Back closes whichever drawer is visible first. Only with both drawers closed does it
        // finish (onDestroy sends the visit, then clears the session).
        if (getDrawerLayout()?.isDrawerVisible(Gravity.START) == true) {
            getDrawerLayout()?.closeDrawer(Gravity.START)
        } else if (getDrawerLayout()?.isDrawerVisible(Gravity.END) == true) {
            getDrawerLayout()?.closeDrawer(Gravity.END)
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check for permission for notifications (android 13)
        if (!PermissionUtils.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
            askForNotification()
        }
    }

    /**
     * Disposing first stops pending fetches, timers and taps from reaching the activity as it goes
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.dispose()
        StatsReporter.getInstance().sendVisit(this)
        // The visit just built carries the session it closes; the next launch starts a new one.
        SessionId.clearSession(this)
    }

    private fun askForNotification() {
        // Below API 33 nothing happens, since POST_NOTIFICATIONS is a runtime permission only from
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // When the system asks for a rationale, the user is sent to the notification settings
            // instead of being shown the request again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // A rationale is needed: send the user to the notification settings
                Navigator.openNotifications(this)
            } else {
                requestNotificationPermission()
            }
        }
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // requestEach emits one Permission per requested name. The map yields true only for a
            // granted POST_NOTIFICATIONS.
            val rxPermissions = RxPermissions(this)
            mCompositeDisposable.add(
                rxPermissions.requestEach(Manifest.permission.POST_NOTIFICATIONS)
                    .map { permission -> permission.name == Manifest.permission.POST_NOTIFICATIONS && permission.granted }
                    .map { granted -> onNotificationRequest(granted) }
                    .subscribe()
            )
        }
    }

    private fun onNotificationRequest(granted: Boolean) {}

    /**
     * Toggles the place's favorite state and shows a snackbar whose cancel action reverses that
     * toggle. notifyDataSetChanged follows each change so the cards redraw their favorite state.
     * Writes use applicationContext, while the membership check uses the activity.
     */
    fun onFavoriteClick(place: APIPlace) {
        if (!FavoritesStore.isFavoritePoi(this, place.id)) {
            FavoritesStore.addFavoriteByPlaceId(applicationContext, place.id)
            mAdapter!!.notifyDataSetChanged()
            val snackbar = Snackbar.make(
                findViewById<View>(R.id.coordinator_layout)!!,
                String.format(Locale.US, getString(R.string.favorite_add), place.title),
                Snackbar.LENGTH_LONG
            )
                .setAction(getString(R.string.cancel_button)) {
                    FavoritesStore.removeFavorite(applicationContext, place)
                    mAdapter!!.notifyDataSetChanged()
                }
            SnackbarHelper.limitMessageLines(snackbar)
            snackbar.show()
        } else {
            FavoritesStore.removeFavorite(applicationContext, place)
            mAdapter!!.notifyDataSetChanged()
            val snackbar = Snackbar.make(
                findViewById<View>(R.id.coordinator_layout)!!,
                String.format(Locale.US, getString(R.string.favorite_remove), place.title),
                Snackbar.LENGTH_LONG
            )
                .setAction(getString(R.string.cancel_button)) {
                    FavoritesStore.addFavoriteByPlaceId(applicationContext, place.id)
                    mAdapter!!.notifyDataSetChanged()
                }
            SnackbarHelper.limitMessageLines(snackbar)
            snackbar.show()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When the new intent carries extra_from_welcome as true, the player starts at once with
        // the application's current route and place.
        if (intent.hasExtra("extra_from_welcome") && intent.getBooleanExtra("extra_from_welcome", false)) {
            val route = (applicationContext as CastleApplication).currentRoute
            startActivity(Navigator.createPlayerIntent(this,
                route, (applicationContext as CastleApplication).currentPlace))
        }
        // Same dispatch-then-clear handling as in initViews, for a deeplink that reaches the
        // activity while it is already running.
        if (Navigator.dispatchDeeplink(this, intent.data)) {
            intent.data = null
        }
    }

    /**
     * A new observer is built for each onResume fetch. Each one handles a single schedule list and
     * then completes.
     */
    private fun scheduleSubscriber(): DisposableObserver<ArrayList<InfoSchedule>> {
        return object : DisposableObserver<ArrayList<InfoSchedule>>() {
            override fun onNext(schedules: ArrayList<InfoSchedule>) {
                // Without the recycler view there is nothing to show or scroll, so the result is
                // dropped and nothing is saved.
                if (mRecyclerView == null) {
                    return
                }
                val calendar = Calendar.getInstance()
                // The fetch time and the schedules as JSON are written to LanguagePreferences, so
                // the latest list is stored outside this screen.
                LanguagePreferences.setLastScheduleUpdate(this@WelcomeActivity, calendar.timeInMillis)
                val json = Gson().toJson(schedules)
                LanguagePreferences.setSchedules(this@WelcomeActivity, json)
                // News is re-read from the repository, so each refresh pairs the new schedules
                // with the current sorted news.
                val news = ArrayList(RealmRepository.sortedNews)
                if (mAdapter != null) {
                    mAdapter!!.updateData(schedules, news)
                } else {
                    mAdapter = WelcomeAdapter(schedules, news)
                    mRecyclerView!!.adapter = mAdapter
                }

                // The 300 ms delay lets the updated items be laid out before the scroll. The timer
                // is added to the composite, so it is cancelled if the activity is destroyed
                // first.
                mCompositeDisposable.add(Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { scrollToTop(this@WelcomeActivity, it) })

                if (intent != null) {
                    if (intent.hasExtra("extra_from_welcome") && intent.getBooleanExtra("extra_from_welcome", false)) {
                        // The extra is removed before the player starts, so a later fetch on the
                        // next onResume does not launch the player again.
                        intent.removeExtra("extra_from_welcome")
                        startActivity(Navigator.createPlayerIntent(this@WelcomeActivity,
                            (applicationContext as CastleApplication).currentRoute,
                            (applicationContext as CastleApplication).currentPlace))
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Because the fetch switches to the cache when the request fails, this runs only
                // if that replacement stream fails as well.
                Logger.logError(e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            override fun onComplete() {

            }

            private fun scrollToTop(welcome: WelcomeActivity, l: Long) {
                // Expanding the header and scrolling to item 0 with no offset puts the top of the
                // list back under the full header.
                mAppBarLayout!!.setExpanded(true)
                mLayoutManager!!.scrollToPositionWithOffset(0, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The fetch asks for today's date in ISO form. Network work runs on the io scheduler, and
        // results come back on the main thread for the observer.
        mCompositeDisposable.add(
            ScheduleService(this)
                .getSchedules(DateFormatUtils.formatTodayIso(this))
                .onErrorResumeNext { _: Throwable -> ScheduleCache.load(null, applicationContext) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(scheduleSubscriber())
        )
        // Redraws the current items right away with the data the adapter already holds, before the
        // new fetch returns.
        mAdapter?.notifyDataSetChanged()

        // The drawer opens on resume only when the stored preference asks for it and
        // DownloadManager reports an active download.
        if (LanguagePreferences.shouldOpenDrawer(applicationContext) && DownloadManager.getInstance().isActive()) {
            openDrawer()

        }
    }

}
