/*
 * Drawer screen listing apps fetched from ContentApi.getOurApps in a grid whose layout differs on
 * tablets and phones. initToolbar styles the collapsing toolbar. initViews sets the header text,
 * grid spans and dividers, then subscribes with the request running on an IO thread and results
 * delivered to the main thread. The first emission creates OurAppsAdapter and fills the list.
 * Tapping an app opens its store page by id, and onDestroy disposes the request's subscription.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.adapters.apps.OurAppItemView;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;
import com.ixnevel.chateaudeversaille.activity.model.apps.App;
import com.ixnevel.chateaudeversaille.activity.model.apps.OurApps;
import com.ixnevel.chateaudeversaille.activity.ui.LineDividerItemDecoration;

import app.adapters.OurAppsAdapter;
import api.ContentApi;
import app.storage.Navigator;
import app.rx.observers.DisposableObserverBase;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import app.imageloader.FontUtils;
import app.imageloader.ToolbarUtils;

public class OurAppsActivity extends BaseDrawerActivity implements OurAppItemView.AppClickListener {

    // ----------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------

    private RecyclerView mRecyclerView;
    /**
     * Its column count comes from the our_apps_column integer resource, so the value can differ by
     * device configuration.
     */
    private GridLayoutManager mLayoutManager;
    /**
     * Created on the first onNext; until data arrives, the list has no adapter and shows nothing.
     */
    private OurAppsAdapter mAdapter;
    private CompositeDisposable mCompositeDisposable;
    private TextView mTitle;

    // ----------------------------------------------------
    // CONSTRUCTION
    // ----------------------------------------------------

    /**
     * Init toolbar.
     */
    @Override
    protected void initToolbar() {

        super.initToolbar();


        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(getAssets()));
        collapsingToolbarLayout.setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(getAssets()));
        collapsingToolbarLayout.setTitle(getString(getTitleId()));
        // A transparent expanded title means the title text shows only once the bar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        ToolbarUtils.bindCollapsingToolbarIcon(this, collapsingToolbarLayout, findViewById(R.id.app_bar), R.drawable.vector_menu_black, R.color.black, R.color.white);
    }

    /**
     * Init views.
     */
    @Override
    protected void initViews() {

        super.initViews();

        mTitle = findViewById(R.id.title);

        // The header text uses a different string on tablets and phones.
        if(isTablet())
            mTitle.setText(getString(R.string.our_apps_logo_tablet));
        else
            mTitle.setText(getString(R.string.our_apps_logo_phone));

        mRecyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.our_apps_column));
        // On tablets, item 0 spans all columns and each app takes one column; with a resource
        // value of 3, apps sit three per row under a full-width first row. On phones, every item
        // spans the full width, so there is one item per row whatever the column count.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isTablet()) {
                    if (position == 0) {
                        return getResources().getInteger(R.integer.our_apps_column);
                    } else return 1;
                } else return getResources().getInteger(R.integer.our_apps_column);
            }
        });

        // Tablets get LineDividerItemDecoration with both horizontal and vertical lines for the
        // grid. Phones get a DividerItemDecoration along the layout manager's orientation, drawing
        // lines between rows.
        if (isTablet()) {

            LineDividerItemDecoration dividerItemDecoration = new LineDividerItemDecoration(getApplicationContext(), 1);
            dividerItemDecoration.setHorizontalDivider(ContextCompat.getDrawable(this, R.drawable.line_divider));
            dividerItemDecoration.setVerticalDivider(ContextCompat.getDrawable(this, R.drawable.line_divider));
            mRecyclerView.addItemDecoration(dividerItemDecoration);

        } else {

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), mLayoutManager.getOrientation());
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.line_divider));
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Created here rather than at declaration. onDestroy disposes it, so initViews must
        // have run before the activity is destroyed.
        mCompositeDisposable = new CompositeDisposable();

        // The result reaches the list through subscriber(); the disposable is kept so onDestroy
        // can cancel it.
        mCompositeDisposable.add(
                ContentApi.getOurApps(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(subscriber())
        );
    }

    private DisposableObserverBase<OurApps> subscriber() {

        return new DisposableObserverBase<OurApps>() {

            @Override
            public void onNext(OurApps ourApps) {

                // Only the first emission builds the adapter. Later emissions are ignored, so the
                // list does not refresh while the activity lives.
                if (mAdapter == null) {

                    mAdapter = new OurAppsAdapter(ourApps);
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; the list then stays empty, with no message to the user.
                e.printStackTrace();
            }

            @Override
            public void onComplete() { }
        };
    }

    // ----------------------------------------------------
    // OVERRIDE METHODS
    // ----------------------------------------------------

    @Override
    public void onAppClick(App app) {

        // The app's id is passed to Navigator as the store identifier.
        Navigator.Companion.openAppStore(this, app.getId());
    }

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_OUR_APPS;
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_our_apps;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Disposing cancels a request still in flight, so onNext does not run against this
        // destroyed activity's views.
        mCompositeDisposable.dispose();
    }

    // ----------------------------------------------------
    // ABSTRACT METHODS
    // ----------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.activity_our_apps;
    }
}
