/*
 * Lets the user pick a set of category ids and returns it as the activity result. The starting set
 * comes from the "categories_id" extra. mData holds the current selection and is pushed into
 * FilterCategoryAdapter through setCheckedIds. The on-screen display-all switch and the list
 * header's switch, reached by an EventBus DisplayAllEvent, follow whether the selection has as
 * many ids as there are categories. Apply returns mData under DATA_RETURNED with RESULT_OK, and
 * the close button returns RESULT_CANCELED with no data.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerActivity;
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterHeaderView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterView;
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory;

import app.adapters.FilterCategoryAdapter;
import app.data.RealmRepository;
import app.imageloader.FontUtils;

import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class FilterActivity extends BaseMiniControllerActivity implements SearchFilterView.SearchFilterViewCallback, SearchFilterHeaderView.SearchFilterHeaderCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // ----------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------

    public static final String DATA_RETURNED = "data_returned";

    // ----------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------

    private ArrayList<Integer> mData;
    /**
     * Every category from RealmRepository. Its size is the count that marks the selection as
     * "all".
     */
    private RealmResults<APICategory> mAllCategories;

    /**
     * Its listener is detached whenever the code sets it, so only user toggles reach
     * onCheckedChanged.
     */
    private SwitchCompat mDisplayAll;

    private FilterCategoryAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private View mApply;

    /**
     * Replaces the selection with a new list and pushes it to the adapter. When b is true the list
     * holds every category id, with duplicate ids skipped; when b is false it is empty. For
     * example, 30 categories with b true give 30 ids. The switches are not touched here.
     */
    private void displayAll(boolean b) {

        mData = new ArrayList<>();

        if (b) {

            for(APICategory category : mAllCategories) {

                if(!mData.contains(category.getId()))
                    mData.add(category.getId());
            }

        }

        mAdapter.setCheckedIds(mData);
    }

    /**
     * Sets the switch with its listener removed around setChecked. Without that, unchecking the
     * switch would call displayAll(false) through onCheckedChanged and wipe the current selection.
     */
    private void enableCheckAllSwitch(boolean b) {

        if(b) {

            mDisplayAll.setOnCheckedChangeListener(null);
            mDisplayAll.setChecked(true);
            mDisplayAll.setOnCheckedChangeListener(this);

        } else {

            mDisplayAll.setOnCheckedChangeListener(null);
            mDisplayAll.setChecked(false);
            mDisplayAll.setOnCheckedChangeListener(this);
        }
        // The list header's switch follows too.
        EventBus.getDefault().post(new SearchFilterHeaderView.DisplayAllEvent(b));
    }

    /**
     * Restores the map's default ids (1, 8, 9, 28, 29, as SearchDrawerActivity and
     * SearchFilterFragment use) and turns the switch off without firing displayAll.
     */
    private void reset() {
        mData = new ArrayList<>();

        mData.add(1);
        mData.add(8);
        mData.add(9);
        mData.add(28);
        mData.add(29);

        mAdapter.setCheckedIds(mData);

        enableCheckAllSwitch(false);
    }

    // ----------------------------------------------------
    // CONSTRUCTION
    // ----------------------------------------------------

    /**
     * Init toolbar.
     */
    @Override
    protected void initToolbar() {

        super.initToolbar();

        // The title is set as a spannable so it uses the app's default font.
        setTitle(FontUtils.createDefaultFontSpannable(getAssets(), getString(R.string.search_filter)));

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Swaps the up arrow for a close icon. Tapping it reaches the android.R.id.home
            // branch, which cancels.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_close_black);
        }
    }

    @Override
    protected void initViews() {

        super.initViews();

        mApply = findViewById(R.id.apply_filter);
        mApply.setOnClickListener(this);

        mDisplayAll = findViewById(R.id.display_all);
        mDisplayAll.setOnCheckedChangeListener(this);

        // Stays null when the extra is absent, and that null later selects the defaults through
        // reset.
        ArrayList<Integer> categories = null;

        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("categories_id"))
            categories = getIntent().getExtras().getIntegerArrayList("categories_id");

        mAllCategories = RealmRepository.instance.getCategories();

        // The adapter gets the incoming list, possibly null, for its first check marks.
        mAdapter = new FilterCategoryAdapter(FilterActivity.this, categories);
        mRecyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // In the 4-column grid, position 0 spans the whole width and every later cell takes one
        // column, giving four categories per row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (position == 0) {

                    return 4;
                }

                return 1;
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // mData starts as the same list object that was handed to the adapter.
        mData = categories;

        // Picks the starting state. No extra selects the defaults through reset. As many ids as
        // there are categories selects all and turns both switches on. An empty list selects none
        // and turns them off. Any other list is kept as given, and the switch keeps its layout
        // state. Only the counts are compared, so 30 ids against 30 categories counts as all.
        if(mData == null)
            reset();
        else
        if(mAllCategories != null && mData.size() == mAllCategories.size()) {

            displayAll(true);
            enableCheckAllSwitch(true);

        } else
        if(mData.size() == 0) {

            displayAll(false);
            enableCheckAllSwitch(false);
        }
    }

    // ----------------------------------------------------
    // OVERRIDDEN METHODS FROM ONCHECKEDCHANGELISTENER
    // ----------------------------------------------------

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the on-screen switch is handled. The selection changes, but enableCheckAllSwitch is
        // not called, so no header event is posted from here.
        if (buttonView.getId() == mDisplayAll.getId()) {
            displayAll(isChecked);
        }
    }

    // ----------------------------------------------------
    // OVERRIDDEN METHODS FROM ONCLICKLISTENER
    // ----------------------------------------------------

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // After initViews, mData is either the incoming list or a list built by reset or
            // displayAll, so the returned extra holds the current selection.
            case R.id.apply_filter:

                Intent intent = new Intent();
                intent.putIntegerArrayListExtra(DATA_RETURNED, mData);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    // ----------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------

    @Override
    protected int getLayoutId() {

        return R.layout.activity_filter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_filter_activity, menu);
        return true;
    }

    @Override
    public void onFilterViewClick(boolean checked, APICategory category) {

        if(mData == null)
            mData = new ArrayList<>();

        if(checked) {

            if(!mData.contains(category.getId()))
                mData.add(category.getId());

        } else {

            if(mData.contains(category.getId()))
                mData.remove((Integer) category.getId());
        }

        if(mData.size() == mAllCategories.size()) {

            enableCheckAllSwitch(true);

        } else {

            enableCheckAllSwitch(false);
        }
    }

    /**
     * Reset button of the list header: same as the Reset menu item.
     */
    @Override
    public void onRefreshClick() {
        reset();
    }

    /**
     * Display-all switch of the list header: same as the screen's switch.
     */
    @Override
    public void onDisplayAll(boolean checked) {
        // Changes the selection and also syncs the on-screen switch and the header.
        displayAll(checked);
        enableCheckAllSwitch(checked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.reset:

                reset();
                return true;

            // The close button finishes without a selection, so the caller keeps its previous
            // filter.
            case android.R.id.home:

                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
