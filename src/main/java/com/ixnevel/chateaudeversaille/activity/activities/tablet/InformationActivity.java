/*
 * Overrides the phone information screen's click callbacks so that, when the pager page is the
 * tablet two-pane fragment and its detail pane exists, the tapped access or question fills the
 * detail pane and is marked in the list. In any other case the call falls back to the phone
 * behaviour. The activity also listens for access links, opened as web pages through Navigator,
 * and for map markers, opened as the place's station detail.
 */
package com.ixnevel.chateaudeversaille.activity.activities.tablet;

import androidx.fragment.app.Fragment;

import com.batch.android.Batch;
import com.ixnevel.chateaudeversaille.activity.adapters.access.detail.ADLinkView;
import com.ixnevel.chateaudeversaille.activity.fragments.tablet.InformationAccessFragmentTablet;
import com.ixnevel.chateaudeversaille.activity.fragments.tablet.InformationAdviceFragmentTablet;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccessLink;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation;

import app.storage.Navigator;

/**
 * Tablet information screen: the same tabs, with access and advice in two panes. A tapped access
 * or question is shown in the pane beside the list instead of opening a new screen; the links and
 * map card of the access pane are handled here, as AccessDetailActivity does on phones.
 */
public class InformationActivity extends com.ixnevel.chateaudeversaille.activity.activities.phone.InformationActivity
        implements ADLinkView.LinkClickListener, LayoutMarkerInformation.OnLayoutMarkerClickListener {

    @Override
    public void onAccessClick(APIAccess access) {
        // Before the pager adapter exists, fragment stays null, instanceof fails, and the phone
        // path runs.
        Fragment fragment = mPagerAdapter != null ? mPagerAdapter.getAccessFragment() : null;
        // The page may not be the tablet fragment, or its detail pane may not exist yet; either
        // case goes to the phone path.
        if (fragment instanceof InformationAccessFragmentTablet
                && ((InformationAccessFragmentTablet) fragment).getAccessDetailFragment() != null) {
            InformationAccessFragmentTablet accessFragment = (InformationAccessFragmentTablet) fragment;
            // The detail pane is filled first, then the same access is marked as checked in the
            // list beside it.
            accessFragment.getAccessDetailFragment().populateRecyclerView(access);
            accessFragment.getInformationAccessFragmentPhone().setChecked(access);
        } else {
            super.onAccessClick(access);
        }
    }

    @Override
    public void onAdviceClick(String id, APIFaqEntry adviceEntry) {
        Fragment fragment = mPagerAdapter != null ? mPagerAdapter.getAdviceFragment() : null;
        if (fragment instanceof InformationAdviceFragmentTablet
                && ((InformationAdviceFragmentTablet) fragment).getAdviceDetailFragment() != null) {
            // The read event is recorded with the section id only on this two-pane path, before
            // the pane is filled.
            Batch.User.trackEvent("read_visit_advices", id);
            InformationAdviceFragmentTablet adviceFragment = (InformationAdviceFragmentTablet) fragment;
            // The detail fragment receives the section id before the entry it belongs to.
            adviceFragment.getAdviceDetailFragment().setWhichSection(id);
            adviceFragment.getAdviceDetailFragment().setAdvice(adviceEntry);
            adviceFragment.getInformationAdviceFragment().setChecked(adviceEntry);
        } else {
            super.onAdviceClick(id, adviceEntry);
        }
    }

    @Override
    public void onAccessUrlClick(APIAccessLink link) {
        // A null link does nothing.
        if (link != null) {
            Navigator.Companion.openWebUrl(this, link.getUrlString());
        }
    }

    @Override
    public void onLayoutMarkerClick(APIPlace place) {
        // Opens the station detail from the place alone, passing null as the first argument.
        Navigator.Companion.openStationDetail(this, null, place);
    }
}
