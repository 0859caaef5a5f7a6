/*
 * Shows the full result list for one search category (nearby places, routes, stations or groups)
 * and sets the toolbar title to match. The action label and query arrive as arguments or through
 * setData. initData decides whether to search with the device location. search then runs the
 * matching RealmRepository query, copies the results into mData and hands them to the adapter.
 * Because the arguments are read before the adapter exists, onViewCreated applies mData after
 * creating it. The location updater is started in onResume and paused in onPause.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.disposables.CompositeDisposable;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.ui.EmptyRecyclerView;

import app.adapters.SearchAdapter;

import app.location.LocationUpdater;

import java.util.AbstractList;
import java.util.ArrayList;

import app.data.RealmRepository;

import app.imageloader.FontUtils;
import app.imageloader.PermissionUtils;
import app.imageloader.PlayServicesUtils;

public class SearchAllResultsFragment extends BaseFragment {

    private EmptyRecyclerView mRecyclerView;

    private View mEmptyView;

    private @Nullable
    SearchAdapter mAdapter;

    private CompositeDisposable mCompositeDisposable;

    /**
     * Last search results, kept so they can be bound once the adapter is created.
     */
    private AbstractList<Object> mData;

    private LocationUpdater locationUpdater = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_all_result;
    }

    /**
     * Does nothing unless both action and query are present. When Play services are available and
     * fine location is granted, the search waits for a location from the updater, and nothing runs
     * while the updater is null. Otherwise it searches at once without a location.
     */
    @SuppressLint("MissingPermission")
    private void initData(String action, String query) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(query)) {
            return;
        }

        if (PlayServicesUtils.isGooglePlayServicesAvailable(getActivity())) {
            if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (locationUpdater != null) {
                    locationUpdater.requestLocation(l -> {
                        search(action, query, l);
                        return null;
                    });
    }
            } else {
                search(action, query, null);
            }
        } else {
            search(action, query, null);
        }
    }

    public static SearchAllResultsFragment newInstance() {
        return new SearchAllResultsFragment();
    }

    /**
     * search chooses a category only when the action equals one of the search result label
     * strings; onViewCreated reads the arguments back under the same keys.
     */
    public static SearchAllResultsFragment newInstance(String action, String query) {
        SearchAllResultsFragment fragment = new SearchAllResultsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("extra_string", action);
        bundle.putString("extra_query", query);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Chooses the query by comparing action with localized label strings. Nearby searches places
     * with loc, stations searches places with the flag set and no location, paths searches routes
     * and groups finds groups. An action that matches none leaves data null, keeps any earlier
     * mData and uses the action itself as the title.
     */
    private void search(String action, String query, @Nullable Location loc) {
        AbstractList<?> data = null;
        String title = "";

        if (action.equals(getString(R.string.search_results_nearby))) {
            data = RealmRepository.instance.searchPlaces(query, false, loc);
            title = getString(R.string.search_results_nearby_all);
        } else if (action.equals(getString(R.string.search_results_paths))) {
            data = RealmRepository.instance.searchRoutes(query);
            title = getString(R.string.search_results_paths_all);
        } else if (action.equals(getString(R.string.search_results_stations))) {
            data = RealmRepository.instance.searchPlaces(query, true, null);
            title = getString(R.string.search_results_stations_all);
        } else if (action.equals(getString(R.string.search_results_groups))) {
            data = RealmRepository.instance.findGroups(query);
            title = getString(R.string.search_results_groups_all);
        }

        if (data != null) {
            // The sublist spans every element, so all results are copied into a new list held by
            // the fragment.
            mData = new ArrayList<>();
            mData.addAll(data.subList(0, data.size()));
        }

        // The title is wrapped in the default font span before being set on the support action
        // bar, which requires an AppCompatActivity host.
        if (!TextUtils.isEmpty(title)) {
            CharSequence tooBarTitle = FontUtils.createDefaultFontSpannable(getResources().getAssets(), title);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tooBarTitle);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(FontUtils.createDefaultFontSpannable(getResources().getAssets(), action));
        }

        // On the first call from onViewCreated the adapter is still null, so the items are applied
        // there instead.
        if (mData != null && mAdapter != null) {
            mAdapter.setItems(mData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationUpdater != null) {
            locationUpdater.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationUpdater != null) {
            locationUpdater.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCompositeDisposable = new CompositeDisposable();
        // Initialize location manager
        locationUpdater = new LocationUpdater(requireActivity());
        //获取传递过来的数据
        if (getArguments() != null) {
            initData(getArguments().getString("extra_string"), getArguments().getString("extra_query"));
        }
        //绑定显示view
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView.setEmptyView(mEmptyView);
        mAdapter = new SearchAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mRecyclerView.setAdapter(mAdapter);
        //绑定显示数据
        if (mData != null) {
            mAdapter.setItems(mData);
        }
    }

    /**
     * Runs a new search for an already created fragment; the results reach the adapter directly
     * because the view exists.
     */
    public void setData(@NonNull String action, @NonNull String query) {
        initData(action, query);
    }
}
