/*
 * Hosts the visit section's tabbed screen inside the drawer activity. A pager driven by
 * PathPagerAdapter supplies the pages, and the tab strip mirrors them. The activity also acts as
 * the click listener for places in station views and forwards each click to the station detail
 * screen.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.adapters.favorite.FavoriteStationView;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import app.pager.PathPagerAdapter;
import app.storage.Navigator;

public class PathActivity extends BaseDrawerActivity implements FavoriteStationView.PoiClickListener {

    private ViewPager mViewPager;
    private PathPagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_path;
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_visit;
    }

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_VISIT;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mViewPager = findViewById(R.id.view_pager);
        // The adapter receives this activity and the support fragment manager, which owns the page
        // fragments.
        mPagerAdapter = new PathPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout = findViewById(R.id.tab_layout);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and page swipes in sync.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onPOIClick(APIRoute parcours, APIPlace poi) {
        // Both the route and the clicked place are passed on to the Navigator.
        Navigator.Companion.openStationDetail(this, parcours, poi);
    }
}
