/*
 * Lists the user's favourite routes, each paired with its places, and shows an empty view when
 * there are none. Every resume reloads the favourites through DataLoader and delivers them on the
 * main thread. The first result creates the adapter and attaches swipe handling; later results
 * only replace the routes and replay the item animation. onViewCreated resets the adapter so that
 * a recreated view gets its own adapter and swipe helper.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import swipe.SwipeCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;
import com.ixnevel.chateaudeversaille.activity.ui.EmptyRecyclerView;

import app.adapters.FavoriteAdapter;

import tuples.Pair2;

import java.util.AbstractList;
import java.util.ArrayList;

import loaders.DataLoader;

import app.rx.observers.DisposableObserverBase;

public class PathFavoriteFragment extends BaseFragment {

    private EmptyRecyclerView mRecyclerView;

    private View mEmptyView;

    private FavoriteAdapter mAdapter;

    private Disposable mDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_path_favorite;
    }

    public static PathFavoriteFragment newInstance() {
        return new PathFavoriteFragment();
    }

    private DisposableObserverBase<ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>>> subscriber() {
        return new DisposableObserverBase<ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>>>() {
            @Override
            public void onNext(final ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>> data) {
                // A null adapter means none is bound to the current view yet, so one is created
                // and swipe gestures are attached once. Creating a helper on every result would
                // attach another one each time.
                if (mAdapter == null) {
                    mAdapter = new FavoriteAdapter(getActivity(), data);
                    mRecyclerView.setAdapter(mAdapter);

                    SwipeCallback swipeCallback = new SwipeCallback(getActivity(), mAdapter);
                    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
                    itemTouchHelper.attachToRecyclerView(mRecyclerView);

                } else {
                    // Keeps the existing adapter and touch helper and swaps in the new routes.
                    mAdapter.setRoutes(data);
                    //显示item的动画
                    mRecyclerView.scheduleLayoutAnimation();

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the previous load, so returning to the screen twice cannot deliver results out of
        // order.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = DataLoader.loadFavoriteRoutes(getActivity()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(subscriber());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // A new view needs a new adapter, since the old adapter and its swipe helper belonged to
        // the previous RecyclerView.
        mAdapter = null;
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        //显示item的动画
        mRecyclerView.scheduleLayoutAnimation();
    }
}
