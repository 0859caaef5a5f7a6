/*
 * Shows the discover page stored in RealmRepository. The page is fetched in initToolbar, its title
 * goes on a collapsing toolbar, and the page itself is handed to a DiscoverAdapter for the list. A
 * scroll-down indicator animates until the app bar has scrolled past a set distance. Video taps,
 * received through the adapter's clickRelay, open the YouTube player only when the device is
 * online.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIPage;

import app.adapters.DiscoverAdapter;
import app.data.RealmRepository;
import io.reactivex.disposables.CompositeDisposable;
import app.imageloader.ConnectivityChecker;
import app.imageloader.FontUtils;
import app.imageloader.IndicatorAnimator;
import app.imageloader.ToolbarUtils;
import app.storage.Navigator;

public class DiscoverActivity extends BaseMiniControllerUpActivity {

    private DiscoverAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * Collects the Rx subscription made on the adapter's clickRelay in initViews.
     */
    private CompositeDisposable mCompositeDisposable;
    private View mScrollDownIndicator;
    private APIPage mAPIPage;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The page may be null; initViews checks it before reading the title but still passes it
        // to the adapter.
        mAPIPage = RealmRepository.instance.getPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discover;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCompositeDisposable = new CompositeDisposable();
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // The title is set only for a non-null page with a non-empty title; otherwise the layout's
        // default title stays.
        if(mAPIPage != null && !TextUtils.isEmpty(mAPIPage.getTitle())) {
            mCollapsingToolbarLayout.setTitle(mAPIPage.getTitle());
        }
        mCollapsingToolbarLayout.setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(getAssets()));
        mCollapsingToolbarLayout.setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(getAssets()));
        // Because the expanded title is transparent, text appears only as the toolbar collapses,
        // and both states use the same default typeface.
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        mAppBarLayout = findViewById(R.id.app_bar);
        ToolbarUtils.bindCollapsingToolbarIcon(this, mCollapsingToolbarLayout, mAppBarLayout, R.drawable.vector_back_arrow_black, R.color.black, R.color.white);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mAdapter = new DiscoverAdapter(mAPIPage);
        mRecyclerView.setAdapter(mAdapter);
        mScrollDownIndicator = findViewById(R.id.scroll_down);
        IndicatorAnimator.startIndicatorAnimation(mScrollDownIndicator);
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
            // collapses, so the check fires once the bar has moved further than the
            // discover_translation_indicator dimension; for example, with 48 px an offset of -49
            // stops the animation. Nothing here restarts it, and later offsets call stop again.
            if (verticalOffset < -getResources().getDimensionPixelOffset(R.dimen.discover_translation_indicator)) {
                IndicatorAnimator.stopIndicatorAnimation(mScrollDownIndicator);
            }
        });
        mCompositeDisposable.add(mAdapter.clickRelay.subscribe(videoBlock -> {
            // Taps while offline are dropped without feedback; online taps open the block's video
            // id through Navigator.
            if (ConnectivityChecker.isOnline(this)) {
                Navigator.Companion.openYoutubeVideo(this, videoBlock.getVideoId());
            }
        }));
    }

}
