package com.ixnevel.chateaudeversaille.activity.activities.phone;

import androidx.viewpager.widget.ViewPager;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;

import app.adapters.TourGuidePagerAdapter;

/**
 * Tour guide pages, shown in a ViewPager fed by TourGuidePagerAdapter.
 */
public class TourGuideActivity extends BaseDrawerActivity {
    private ViewPager mViewPager;
    private TourGuidePagerAdapter mAdapter;

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_TOUR_GUIDE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tour_guide;
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_guide_tour;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Only phones get the white menu icon. Tablets keep the toolbar icon set by the base
        // class.
        if (!isTablet()) {
            getToolbar().setNavigationIcon(R.drawable.vector_menu_white);
        }

        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new TourGuidePagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected boolean shouldShowControls() {
        // Opts this screen out of the base class controls.
        return false;
    }
}
