/*
 * Shows the detail of one access entry. The entry is read from the intent's parcelable extra and
 * handed to an AccessDetailFragment placed in the container. The activity also listens for link
 * and map-marker clicks: it passes link URLs to Navigator.openWebUrl and marker places to
 * openStationDetail. While the fragment's bottom sheet is not collapsed, Back goes to the
 * fragment; once the sheet is collapsed, Back leaves the activity.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.view.Menu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity;
import com.ixnevel.chateaudeversaille.activity.adapters.access.detail.ADLinkView;
import com.ixnevel.chateaudeversaille.activity.fragments.AccessDetailFragment;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccessLink;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation;

import app.storage.Navigator;

public class AccessDetailActivity extends BaseMiniControllerUpActivity implements ADLinkView.LinkClickListener, LayoutMarkerInformation.OnLayoutMarkerClickListener {

    private AccessDetailFragment mAccessDetailFragment;
    private APIAccess mAPIAccess;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Phones only: a white back arrow, and a title colour of 0, which is fully transparent in
        // ARGB, so the title text is hidden.
        if (!isTablet()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_back_arrow_white);
            getToolbar().setTitleTextColor(0);
        }
        if (getIntent().getExtras() != null && getIntent().hasExtra("extra_parcelable")) {
            // If the extra is absent, mAPIAccess stays null and that null is what the fragment
            // factory receives.
            mAPIAccess = getIntent().getParcelableExtra("extra_parcelable");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mAccessDetailFragment = AccessDetailFragment.Companion.createWithAccess(mAPIAccess);
        // replace swaps out whatever is in the container, and commit is asynchronous, so the
        // fragment may not be attached yet when initViews returns; the field keeps the reference
        // for onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mAccessDetailFragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_access_detail;
    }

    @Override
    public void onAccessUrlClick(APIAccessLink link) {
        Navigator.Companion.openWebUrl(this, link.getUrlString());
    }

    @Override
    public void onBackPressed() {
        // Every state other than collapsed, including expanded, dragging, settling and hidden,
        // sends Back to the fragment instead of closing the activity.
        if (mAccessDetailFragment != null && mAccessDetailFragment.getBottomSheetState() != BottomSheetBehavior.STATE_COLLAPSED) {
            mAccessDetailFragment.onBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_poi_activity, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onLayoutMarkerClick(APIPlace place) {
        // Null is passed as the first argument, so the station detail is opened from the place
        // alone.
        Navigator.Companion.openStationDetail(this, null, place);
    }
}
