/*
 * Builds a two-pane access screen inside this fragment. A list fragment goes into first_container
 * and a detail fragment into second_container, both through the child fragment manager. The first
 * access from the repository's sorted list is then pushed into both panes: the detail pane is
 * populated with it and the list marks it as checked. The getters expose both child fragments to
 * callers.
 */
package com.ixnevel.chateaudeversaille.activity.fragments.tablet;

import android.os.Bundle;
import android.view.View;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.fragments.AccessDetailFragment;
import com.ixnevel.chateaudeversaille.activity.fragments.BaseFragment;
import com.ixnevel.chateaudeversaille.activity.fragments.phone.InformationAccessFragmentPhone;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;

import app.data.RealmRepository;

import java.util.List;

public class InformationAccessFragmentTablet extends BaseFragment {

    /**
     * Both child fragments are created again on each onViewCreated, and the getters return null
     * until it has run once.
     */
    private InformationAccessFragmentPhone mInformationAccessFragmentPhone;
    private AccessDetailFragment mAccessDetailFragment;

    public InformationAccessFragmentTablet() { }

    public static InformationAccessFragmentTablet newInstance() {
        InformationAccessFragmentTablet fragment = new InformationAccessFragmentTablet();
        return fragment;
    }

    public AccessDetailFragment getAccessDetailFragment() {
        return mAccessDetailFragment;
    }

    public InformationAccessFragmentPhone getInformationAccessFragmentPhone() {
        return mInformationAccessFragmentPhone;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_tablet;
    }

    // View life cycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // List
        mInformationAccessFragmentPhone = InformationAccessFragmentPhone.newInstance();
        // commit() only schedules the transaction, so the list's view may not exist when
        // setChecked is called below. setChecked copes by storing the access for the list's
        // onViewCreated.
        getChildFragmentManager().beginTransaction().replace(R.id.first_container, mInformationAccessFragmentPhone).commit();

        // Detail
        mAccessDetailFragment = AccessDetailFragment.Companion.createWithoutAccess();
        // The detail pane starts with no access, and one is supplied below when the repository has
        // any.
        getChildFragmentManager().beginTransaction().replace(R.id.second_container, mAccessDetailFragment).commit();

        // First detail item
        List<APIAccess> accessRealmResults = RealmRepository.INSTANCE.getSortedAccesses();

        // When the repository returns null or an empty list, both panes are left without a
        // selection. For a sorted list [A, B, C], A is shown in the detail pane and checked in the
        // list.
        if (accessRealmResults != null && accessRealmResults.size() > 0) {
            APIAccess access = accessRealmResults.get(0);
            mAccessDetailFragment.populateRecyclerView(access);
            mInformationAccessFragmentPhone.setChecked(access);
        }

    }
}
