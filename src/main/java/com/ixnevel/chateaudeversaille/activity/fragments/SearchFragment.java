/*
 * Plain search result list: onViewCreated binds a SearchAdapter to a RecyclerView that shows the
 * empty view when it has no items, and setData replaces those items.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.ui.EmptyRecyclerView;

import app.adapters.SearchAdapter;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {

    private EmptyRecyclerView mRecyclerView;

    private SearchAdapter mAdapter;

    private View mEmptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = new SearchAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setEmptyView(mEmptyView);
    }

    /**
     * Items passed before the view is created are dropped, since there is no adapter yet to hold
     * them.
     */
    public void setData(final ArrayList<Object> pData) {
        if (mAdapter != null) {
            mAdapter.setItems(pData);
        }
    }
}
