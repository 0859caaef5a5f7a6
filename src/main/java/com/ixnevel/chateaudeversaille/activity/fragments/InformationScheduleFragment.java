/*
 * Shows the opening hours for one day in a single-column list and lets the user pick another day
 * from a calendar dialog at the bottom of the screen. A load starts in onViewCreated for today.
 * Another load starts whenever a date is picked, or when a NetworkConnected event arrives while
 * the fragment is resumed. Each load replaces the previous subscription, fetches schedules from
 * the repository and falls back to DataLoader on error. Each list it delivers rebuilds the
 * adapter, wires its two click streams and scrolls to the entry whose id matches mScheduleId, a
 * value shared with the calendar dialog and setSchedule.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.NetworkConnected;
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.receivers.ConnectivityReceiver;
import com.ixnevel.chateaudeversaille.activity.ui.SeparatorItemDecoration;

import app.adapters.OpeningHoursAdapter;

import repositories.ScheduleRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import loaders.DataLoader;
import schedule.EntryHolder;

import org.greenrobot.eventbus.ThreadMode;

import app.rx.observers.DisposableObserverBase;

import io.reactivex.schedulers.Schedulers;

import app.data.RealmRepository;

import app.imageloader.DateFormatUtils;

import app.storage.AccessibilityPrefs;
import app.storage.Navigator;

public class InformationScheduleFragment extends BaseFragment {

    private RecyclerView mRecyclerView;

    private OpeningHoursAdapter mAdapter;

    /**
     * Id of the entry to scroll to after the next load; setSchedule sets it and picking a new date
     * clears it.
     */
    private String mScheduleId = "";

    /**
     * Day whose hours are shown; it starts as now in the Europe/Paris zone and is replaced by the
     * date picked in the calendar.
     */
    private Calendar mCurrentCalendar;

    private ScheduleRepository mScheduleRepository;

    /**
     * Only the latest schedule request is kept here, so an older response cannot overwrite a newer
     * one.
     */
    private Disposable mDisposable;

    private BroadcastReceiver mNetworkReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_schedule;
    }

    public static InformationScheduleFragment newInstance() {
        return new InformationScheduleFragment();
    }

    /**
     * Requests the schedules for pCalendar's day, formatted with the activity's ISO date format; a
     * null calendar asks for today, as on first display. The result is fetched on the io scheduler
     * and delivered on the main thread.
     */
    private void reloadCalendar(final Calendar pCalendar) {
        String isoDate = null;
        if (pCalendar != null) {
            isoDate = DateFormatUtils.getIsoDateFormat(getActivity()).format(pCalendar.getTime());
        }
        // Cancels the previous request before starting a new one, so when two dates are picked
        // quickly only the last date's list reaches the adapter.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // On any repository error, the DataLoader stream for the same calendar replaces the failed
        // one, so a failed fetch can still produce a list.
        mDisposable = mScheduleRepository.fetchSchedules(isoDate == null ? DateFormatUtils.formatTodayIso(getActivity()) : isoDate)
                .onErrorResumeNext((Throwable e) -> DataLoader.loadSchedules(pCalendar, getActivity().getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(responseSchedules());
    }

    private DisposableObserverBase<ArrayList<InfoSchedule>> responseSchedules() {
        return new DisposableObserverBase<ArrayList<InfoSchedule>>() {
            @Override
            public void onNext(ArrayList<InfoSchedule> pInfoSchedules) {
                // The response can arrive after the fragment has been detached; without an
                // activity there is nothing to update.
                if (getActivity() == null) {
                    return;
                }
                if (pInfoSchedules != null) {
                    // A fresh adapter is built for each result with the current selection id and
                    // day, so the click subscriptions below are set up again each time.
                    mAdapter = new OpeningHoursAdapter(mRecyclerView, mScheduleId, pInfoSchedules, mCurrentCalendar);
                    mRecyclerView.setAdapter(mAdapter);
                    // The secondary click opens the date picker. The primary click opens the link
                    // of the hours alert stored in RealmRepository and does nothing when no alert
                    // is stored.
                    mAdapter.secondaryClicks.subscribe(bool -> onCalendarClick());
                    mAdapter.primaryClicks.subscribe(bool -> {
                        RealmRepository repository = RealmRepository.instance;
                        APIAlertMessage message = repository.getHoursAlert();
                        if (message != null) {
                            Navigator.Companion.openWebUrl((Activity) getContext(), message.getLinkURLString());
                        }
                    });
                    // Finds the first entry whose id equals mScheduleId, ignoring case, and
                    // scrolls it to the top. List index pos maps to adapter row pos + 1, so a
                    // match at index 2 scrolls to row 3. With no match the list keeps its
                    // position.
                    for (int pos=0;pos<pInfoSchedules.size();pos++) {
                        if (pInfoSchedules.get(pos).getId().equalsIgnoreCase(mScheduleId)) {
                            ((GridLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos + 1, 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Opens a full-width calendar dialog pinned to the bottom of the screen; tapping its root view
     * closes it without changing the day.
     */
    public void onCalendarClick() {
               // Generate calendar BottomSheet
               View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_calendar, null);

               final Dialog dialog = new Dialog(getContext(), R.style.CalendarDialog);
               dialog.setContentView(view);
               dialog.setCancelable(true);
               dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               dialog.getWindow().setGravity(Gravity.BOTTOM);
               dialog.show();

               view.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       dialog.dismiss();
                   }
               });

               MaterialCalendarView calendarView = view.findViewById(R.id.calendar_view);
               // Month titles use the standalone month name and the year in the app's chosen
               // language rather than the device locale.
               calendarView.setTitleFormatter(day -> {
                   Locale locale = new Locale(AccessibilityPrefs.Companion.getLanguage(getActivity()));
                   return new SimpleDateFormat("LLLL yyyy", locale).format(day.getDate());
               });

               // Both the selection and the displayed month start at the day currently shown.
               calendarView.setSelectedDate(mCurrentCalendar);
               calendarView.setCurrentDate(mCurrentCalendar);
               // Picking a date makes it the shown day and clears the scroll target, so the new
               // list is not scrolled to a stale entry. It then updates the existing adapter at
               // once, reloads and closes the dialog.
               calendarView.setOnDateChangedListener((widget, date, selected) -> {
                   mCurrentCalendar = date.getCalendar();
                   mScheduleId = "";
                   if (mAdapter != null) {
                       mAdapter.setCalendar(mCurrentCalendar);
                   }
                   reloadCalendar(mCurrentCalendar);
                   dialog.dismiss();
               });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending request so its observer does not touch the views of a destroyed
        // fragment.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Reloads the shown day on the main thread when a NetworkConnected event is posted; the
     * fragment is only subscribed between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnected(final NetworkConnected pNetworkConnected) {
        reloadCalendar(mCurrentCalendar);
    }

    @Override
    public void onPause() {
        // Matches the API-level check in onResume, because the receiver is only registered on API
        // 24 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Unregister the ConnectivityListener.
            getActivity().unregisterReceiver(mNetworkReceiver);
        }

        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Registers BroadcastReceiver to track network connection changes.
            getActivity().registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here and registered for connectivity broadcasts in onResume.
        mNetworkReceiver = new ConnectivityReceiver();
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The scroll call in the response handler casts the layout manager to GridLayoutManager,
        // so this type must stay.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 1));
        mRecyclerView.addItemDecoration(new SeparatorItemDecoration(EntryHolder.class, getResources().getDimensionPixelOffset(R.dimen.divider_height), 0, ContextCompat.getColor(getActivity(), R.color.menu_divider)));

        //初始化当前时间
        mCurrentCalendar =  Calendar.getInstance();
        // Fixing the zone makes the shown day follow Paris time whatever the device zone is.
        mCurrentCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        mScheduleRepository = new ScheduleRepository(getActivity());
        // Passing null makes the first load use today's ISO date.
        reloadCalendar(null);
    }

    /**
     * Stores the entry to scroll to on the next load and, when a list is already shown, asks the
     * adapter to select it at once.
     */
    public void setSchedule(final String pScheduleId) {
        mScheduleId = pScheduleId;
        if (mAdapter != null) {
            mAdapter.selectById(pScheduleId);
        }
    }
}
