package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity;
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchGroupView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchPathView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchStationView;
import com.ixnevel.chateaudeversaille.activity.fragments.SearchAllResultsFragment;
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import app.data.RealmRepository;
import app.identity.StatsReporter;
import app.storage.Navigator;

/**
 * Full result list for one search section. It reads "extra_string" (the section tag),
 * "extra_query" and an optional "extra_zone".
 */
public class SearchAllResultsActivity extends BaseMiniControllerUpActivity implements
        SearchPathView.PathClickListener, SearchStationView.StationClickListener, SearchGroupView.GroupClickListener {
    private SearchAllResultsFragment mSearchAllResultsFragment;
    private String mKeyWord;
    private SearchZoneItem mCurrentZone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_all;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // With no extras, no fragment is added, and mKeyWord and mCurrentZone stay null.
        if (getIntent().getExtras() != null) {
            String tag = getIntent().getStringExtra("extra_string");

            if (!TextUtils.isEmpty(tag)) {
                // The tag is compared to the section display strings. A known section gets its
                // "all" title, any other tag is used as the title, and an empty tag keeps the
                // default title.
                if (tag.equals(getString(R.string.search_results_nearby))) {
                    setTitle(getString(R.string.search_results_nearby_all));
                } else if (tag.equals(getString(R.string.search_results_paths))) {
                    setTitle(getString(R.string.search_results_paths_all));
                } else if (tag.equals(getString(R.string.search_results_stations))) {
                    setTitle(getString(R.string.search_results_stations_all));
                } else if (tag.equals(getString(R.string.search_results_groups))) {
                    setTitle(getString(R.string.search_results_groups_all));
                } else {
                    setTitle(tag);
                }
            }

            mKeyWord = getIntent().getStringExtra("extra_query");
            // The fragment is added even when the tag is empty.
            mSearchAllResultsFragment = SearchAllResultsFragment.newInstance(tag, mKeyWord);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mSearchAllResultsFragment)
                    .commitAllowingStateLoss();

            if (getIntent().hasExtra("extra_zone")) {
                mCurrentZone = getIntent().getParcelableExtra("extra_zone");
            }
        }
    }

    @Override
    public void onGroupClick(APIGroup group) {
        StatsReporter.getInstance().sendGroupSearch(this, group, mKeyWord);
        Navigator.Companion.openGroupDetail(this, group, mCurrentZone);
    }

    @Override
    public void onPOIClick(APIPlace place) {
        StatsReporter.getInstance().sendPlaceSearch(this, place, mKeyWord);

        // Same rule as SearchActivity: a non-zero number opens the route, and 0 returns the place
        // with RESULT_OK.
        if (place.getNumber() != 0) {
            Navigator.Companion.openStationDetail(this, RealmRepository.INSTANCE.findRouteByStation(place), place);
        } else {
            Intent intent = new Intent();
            intent.putExtra(APIPlace.Companion.getTAG(), place);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPathClick(APIRoute route) {
        StatsReporter.getInstance().sendRouteSearch(this, route, mKeyWord);
        Navigator.Companion.openPathDetail(this, route);
    }
}
