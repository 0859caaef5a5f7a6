/*
 * Shows access entries as a one-column list and remembers which entry is selected. The selection
 * may arrive before or after the view exists. setChecked always stores it and passes it to the
 * adapter only once one exists. onViewCreated builds the adapter and then applies any stored
 * value, so an early call still takes effect.
 */
package com.ixnevel.chateaudeversaille.activity.fragments.phone;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InfoAccessAdapter;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.fragments.BaseFragment;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;

public class InformationAccessFragmentPhone extends BaseFragment {

    private RecyclerView mRecyclerView;
    private InfoAccessAdapter mAdapter;
    private APIAccess mCurrentAccess;

    public InformationAccessFragmentPhone() {}

    public static InformationAccessFragmentPhone newInstance() {
        InformationAccessFragmentPhone fragment = new InformationAccessFragmentPhone();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_access;
    }

    // View life cycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // RecyclerView
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // A GridLayoutManager with a span count of 1 puts one item in each row, so the grid
        // behaves as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 1));
        mAdapter = new InfoAccessAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Applies a selection that setChecked stored before this view and adapter were created.
        if (mCurrentAccess != null) mAdapter.setSelectedAccess(mCurrentAccess);
    }

    public void setChecked(APIAccess access) {
        mCurrentAccess = access;
        // mAdapter stays null until onViewCreated runs, so an earlier call only records the access
        // in the field.
        if (mAdapter != null) {
            mAdapter.setSelectedAccess(access);
        }
    }
}
