/*
 * Shows FAQ entries in a vertical list and remembers which entry is selected, whether or not the
 * view exists yet. setChecked stores the entry in mAPIFaqEntry and forwards it to the adapter when
 * one exists. onViewCreated creates the adapter and then applies the stored entry, so a selection
 * made before the view was built is not dropped.
 */
package com.ixnevel.chateaudeversaille.activity.fragments.phone;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InfoAdviceAdapter;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.fragments.BaseFragment;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;

public class InformationAdviceFragmentPhone extends BaseFragment {

    private RecyclerView mRecyclerView;
    private InfoAdviceAdapter mAdapter;
    private APIFaqEntry mAPIFaqEntry;

    public InformationAdviceFragmentPhone() { }

    public static InformationAdviceFragmentPhone newInstance() {
        InformationAdviceFragmentPhone fragment = new InformationAdviceFragmentPhone();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_advice;
    }

    // View life cycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // RecyclerView
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mAdapter = new InfoAdviceAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Applies the entry that setChecked stored while no adapter existed yet.
        if (mAPIFaqEntry != null) mAdapter.setSelectedEntry(mAPIFaqEntry);
    }

    public void setChecked(APIFaqEntry entry) {
        mAPIFaqEntry = entry;
        // Before onViewCreated there is no adapter, so the entry is only kept for onViewCreated to
        // apply later.
        if (mAdapter != null) {
            mAdapter.setSelectedEntry(entry);
        }
    }

}
