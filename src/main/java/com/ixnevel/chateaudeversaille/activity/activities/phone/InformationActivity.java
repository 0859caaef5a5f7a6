/*
 * Drawer screen that shows three pages in a ViewPager with linked tabs: opening hours at 0, access
 * at 1 and advice at 2, as the deep-link cases map them. An optional EXTRA_SCREEN Uri picks the
 * starting page, and a schedule id in "extra_parcelable" is passed to the pager's schedule
 * fragment. Taps on access and advice items open their detail screens through Navigator, and
 * advice reads are tracked with Batch. onPageSelected logs a visit each time the access page
 * becomes current.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.net.Uri;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.batch.android.Batch;
import com.google.android.material.tabs.TabLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.adapters.access.InfoAccessItemView;
import com.ixnevel.chateaudeversaille.activity.adapters.advice.InfoAdviceItemView;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;

import app.storage.Navigator;
import pager.InformationPagerAdapter;

public class InformationActivity extends BaseDrawerActivity implements InfoAdviceItemView.AdviceClickListener, InfoAccessItemView.OnAccessClickListener, ViewPager.OnPageChangeListener {

    // ----------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------

    public static final String EXTRA_SCREEN = "EXTRA_SCREEN";

    // ----------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------

    protected InformationPagerAdapter mPagerAdapter;
    /**
     * Index of the last selected page. It starts at 0, the page shown when no deep link moves the
     * pager.
     */
    protected int mCurrentPosition = 0;

    /**
     * Schedule id taken from the intent; it stays empty when none was passed.
     */
    private String mClickedIdSchedule = "";

    // ----------------------------------------------------
    // CONSTRUCTION
    // ----------------------------------------------------

    protected FragmentPagerAdapter getAdapter() {

        // Returns the existing adapter or builds a new one. initViews casts the result to
        // InformationPagerAdapter, so any override must return that type.
        return mPagerAdapter == null ? new InformationPagerAdapter(this, getSupportFragmentManager()) : mPagerAdapter;
    }

    @Override
    protected void initViews() {

        super.initViews();

        // ----------------------------------
        // View Pager

        ViewPager viewPager = findViewById(R.id.view_pager);

        mPagerAdapter = (InformationPagerAdapter) getAdapter();

        viewPager.setAdapter(mPagerAdapter);
        // A limit of 2 keeps both neighbours of the current page alive, so all three pages stay in
        // memory.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tabs take their titles from the adapter and stay in sync with swipes.
        tabLayout.setupWithViewPager(viewPager);

        if(getIntent().hasExtra(EXTRA_SCREEN)) {

            Uri uri = (Uri) getIntent().getParcelableExtra(EXTRA_SCREEN);

            if(uri != null) {

                // Exact string match: a URI with a query, a trailing slash or any other path
                // matches no case and leaves the pager on page 0.
                switch (uri.toString()) {

                    case "cdv://informations/opening":

                        viewPager.setCurrentItem(0);

                        if(getIntent().hasExtra("extra_parcelable")) {

                            mClickedIdSchedule = getIntent().getStringExtra("extra_parcelable");

                            // With a deep link, the schedule id is read only for the opening-hours
                            // case.
                            mPagerAdapter.getScheduleFragment().setSchedule(mClickedIdSchedule);
                        }

                        break;

                    case "cdv://informations/access":
                    case "cdv://informations/accesses":

                        viewPager.setCurrentItem(1);
                        break;

                    case "cdv://informations/advices":

                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        } else if (getIntent().hasExtra("extra_parcelable")) {
            // A schedule id alone (an hours card of the home screen) shows the hours with that
            // place expanded.
            mClickedIdSchedule = getIntent().getStringExtra("extra_parcelable");
            mPagerAdapter.getScheduleFragment().setSchedule(mClickedIdSchedule);
        }
    }

    // ----------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------

    // ----------------------------------------------------
    // ONACCESSCLICK

    @Override
    public void onAccessClick(APIAccess access) {
        Navigator.Companion.openAccessDetail(
                this,
                access
        );
    }

    // ----------------------------------------------------
    // ONADVICECLICK

    @Override
    public void onAdviceClick(String id, APIFaqEntry adviceEntry) {

        // Logs the advice id as the event's label before opening the detail.
        Batch.User.trackEvent("read_visit_advices", id);

        Navigator.Companion.openAdviceDetail(
                this,
                id,
                adviceEntry
        );
    }

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_INFORMATION;
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_info;
    }

    // ----------------------------------------------------
    // ONPAGECHANGELISTENER

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Logs only on a real change of page, and only for the access page. The listener is
        // registered before the deep-link setCurrentItem, so opening straight on the access tab
        // logs the visit too.
        if(position != mCurrentPosition) {

            switch (position) {

                case 1:
                    // Access page
                    Batch.User.trackEvent("visited_page", "access");
                    break;
            }
        }

        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // ----------------------------------------------------
    // ABSTRACT METHODS
    // ----------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information;
    }
}
