/*
 * Shows the detail screen for one place, passed in the launching Intent as a parcelable APIPlace.
 * onCreate pulls the place out before the base activity is created. initViews then fills the
 * collapsing toolbar, header image, icon, title, area line, alert, HTML text, the first promo
 * block and a list of link rows from that one object. The share menu item and onDestroy read the
 * same object again. The screen records its start time when created and reports the place to
 * StatsReporter when destroyed.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlaceLink;
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock;
import com.ixnevel.chateaudeversaille.activity.ui.DropCapParagraph;
import com.ixnevel.chateaudeversaille.activity.ui.poi.POILinkTitleView;
import com.ixnevel.chateaudeversaille.activity.ui.poi.POILinkView;

import fr.tvbarthel.intentshare.IntentShare;

import app.identity.StatsReporter;
import app.imageloader.FontUtils;
import app.imageloader.ImageLoader;
import app.imageloader.MapPlaceUtils;
import app.imageloader.HtmlUtils;
import app.imageloader.ToolbarUtils;
import app.storage.AccessibilityPrefs;
import app.storage.Analytics;
import app.storage.Navigator;

public class POIActivity extends BaseMiniControllerUpActivity {

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private ImageView mThumbnail;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mCategory;
    private TextView mAlert;
    private DropCapParagraph mContent;

    private View mBlocPromosLayout;
    private ImageView mBlocThumbnail;
    private TextView mBlocTitle;
    private TextView mBlocDescription;

    private LinearLayout mLinks;

    /**
     * The place shown on this screen. It is assigned once in onCreate from the Intent extra and
     * then read by initViews, the share action and onDestroy.
     */
    private APIPlace mPOI;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start timestamp is stored under the key poi_started_at before anything else runs, so
        // it marks the earliest point of creation.
        Analytics.recordStartTime(this, System.currentTimeMillis(), "poi_started_at");

        // The extras null check runs before hasExtra; when the extra is absent, mPOI stays null.
        if (getIntent().getExtras() != null && getIntent().hasExtra(APIPlace.Companion.getTAG())) {
            mPOI = getIntent().getParcelableExtra(APIPlace.Companion.getTAG());
        }

        // The extra is read before delegating here, so mPOI is already assigned when the base
        // class's creation logic runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        mCollapsingToolbarLayout.setTitle(mPOI.getTitle());
        mCollapsingToolbarLayout.setCollapsedTitleTypeface(FontUtils.loadDefaultTypeface(getAssets()));
        mCollapsingToolbarLayout.setExpandedTitleTypeface(FontUtils.loadDefaultTypeface(getAssets()));
        // A transparent expanded title leaves the expanded header showing only the image; the
        // toolbar title text appears once the bar collapses.
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        // Hide the collapsed title on tablets
        if (isTablet()) {
            mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.TRANSPARENT);
        }

        mAppBarLayout = findViewById(R.id.app_bar);
        // Binds the back arrow drawable, with the black and white color resources, to both the
        // collapsing layout and the app bar.
        ToolbarUtils.bindCollapsingToolbarIcon(this, mCollapsingToolbarLayout, mAppBarLayout, R.drawable.vector_back_arrow_black, R.color.black, R.color.white);

        mThumbnail = findViewById(R.id.thumbnail);
        // Tapping the header image opens the place image screen for the same place.
        mThumbnail.setOnClickListener(view -> Navigator.Companion.openPlaceImage(POIActivity.this, mPOI));

        // placeholder_poi is shown when the image URL fails to load.
        ImageLoader.INSTANCE.loadImageWithError(this, mThumbnail, mPOI.getImageURLString(), R.drawable.placeholder_poi);

        mIcon = findViewById(R.id.icon);

        // Without a category, the icon view keeps whatever the layout gives it.
        if (mPOI.getCategory() != null) {
            ImageLoader.INSTANCE.loadImage(this, mIcon, mPOI.getCategory().getAnnotationOnURLString());
        }

        mTitle = findViewById(R.id.title);

        // An empty title leaves the layout's text unchanged instead of clearing it.
        if (!TextUtils.isEmpty(mPOI.getTitle())) {
            mTitle.setText(mPOI.getTitle());
        }

        // The category line is filled only when the place has an area. The layer label is appended
        // after a dash when it is non-empty, so area Gardens with layer Fountains gives "Gardens -
        // Fountains", and an empty label gives just "Gardens".
        if (mPOI.getArea() != null) {
            mCategory = findViewById(R.id.category);
            String category = mPOI.getArea().getTitle();

            if (!TextUtils.isEmpty(MapPlaceUtils.getLayerLabel(this, mPOI))) {
                category += " - " + MapPlaceUtils.getLayerLabel(this, mPOI);
            }

            mCategory.setText(category);
        }

        mAlert = findViewById(R.id.alert);

        // The alert banner is shown only for a non-empty alert; otherwise it is set to GONE so it
        // takes no space in the layout.
        if (!TextUtils.isEmpty(mPOI.getAlert())) {
            mAlert.setText(mPOI.getAlert());
            mAlert.setVisibility(View.VISIBLE);
        } else {
            mAlert.setVisibility(View.GONE);
        }

        mContent = findViewById(R.id.content);

        HtmlUtils.setParagraphHtml(mContent, mPOI.getText());
        // Text size comes from the stored accessibility preference rather than from the layout.
        mContent.setParagraphTextSize(AccessibilityPrefs.instance.getParagraphTextSize(this));

        mBlocPromosLayout = findViewById(R.id.block_promos_layout);
        mBlocThumbnail = findViewById(R.id.block_promos_thumbnail);
        mBlocTitle = findViewById(R.id.block_promos_title);
        mBlocDescription = findViewById(R.id.block_promos_description);

        // Only the first promo is displayed, even when several are present; a null or empty list
        // hides the whole block.
        if (mPOI.getPromos() != null && mPOI.getPromos().size() > 0) {
            mBlocPromosLayout.setVisibility(View.VISIBLE);
            final APIPromoBlock promoBlock = mPOI.getPromos().get(0);
            ImageLoader.INSTANCE.loadImage(this, mBlocThumbnail, promoBlock.getImageURLString());
            mBlocTitle.setText(promoBlock.getTitle());
            mBlocDescription.setText(promoBlock.getActionTitle());
            // The click opens the action URL of the promo captured in the final promoBlock.
            mBlocPromosLayout.setOnClickListener(view -> Navigator.Companion.openWebUrl(POIActivity.this, promoBlock.getActionURLString()));
        } else {
            mBlocPromosLayout.setVisibility(View.GONE);
        }

        mLinks = findViewById(R.id.links);

        // The header and rows are added only when the link list is non-null and non-empty and the
        // section title is non-empty. The views are appended to whatever mLinks already holds.
        if (mPOI.getLinks() != null && !TextUtils.isEmpty(mPOI.getLinksTitle()) && !mPOI.getLinks().isEmpty()) {
            final POILinkTitleView title = new POILinkTitleView(this);
            title.setData(mPOI.getLinksTitle());
            mLinks.addView(title);

            for (final APIPlaceLink link : mPOI.getLinks()) {
                // Links without a title are skipped entirely. A titled link without a URL still
                // gets a row, but no click handler.
                if (!TextUtils.isEmpty(link.getTitle())) {
                    final POILinkView linkView = new POILinkView(this);
                    linkView.setData(link.getTitle());
                    mLinks.addView(linkView);

                    if (!TextUtils.isEmpty(link.getUrlString())) {
                        linkView.setOnClickListener(view -> Navigator.Companion.openWebUrl(POIActivity.this, link.getUrlString()));
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_poi_activity, menu);

        // Change icons color
        for (int i = 0; i < menu.size(); i++) {
            ToolbarUtils.bindMenuIcon(this, menu.getItem(i), R.color.black, R.color.white);
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The visit is reported with the place and a null third argument as the screen is
        // destroyed.
        StatsReporter.getInstance().sendPoi(this, mPOI, null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();

        // Any other item, or a share tap when the place has no title, falls through to the base
        // class handling.
        if (menuItemId == R.id.share && mPOI != null && !TextUtils.isEmpty(mPOI.getTitle())) {
            // Share the website only when it is an http(s) URL
            if (!TextUtils.isEmpty(mPOI.getWebsiteURLString()) && mPOI.getWebsiteURLString().startsWith("http")) {
                // The startsWith("http") check also accepts https addresses. In this branch the
                // place website fills the message, the mail body and the Facebook link, while the
                // mail subject and the Twitter text are formatted with the title.
                IntentShare.with(this)
                        .chooserTitle(getString(R.string.share_app_title))
                        .text(String.format(getString(R.string.share_poi_message_text), mPOI.getWebsiteURLString()))
                        .mailBody(String.format(getString(R.string.share_poi_mail_text), mPOI.getWebsiteURLString()))
                        .mailSubject(String.format(getString(R.string.share_poi_mail_object), mPOI.getTitle()))
                        .facebookBody(Uri.parse(mPOI.getWebsiteURLString()))
                        .twitterBody(String.format(getString(R.string.share_poi_twitter_text) + "\n" + getString(R.string.share_poi_twitter_url), mPOI.getTitle()))
                        .deliver();
            } else {
                // Without a usable website, the share_poi_twitter_url string is used as the link
                // for the message, mail body and Facebook. The Twitter text is built the same way
                // in both branches: two strings are joined with a newline, then formatted with the
                // title.
                IntentShare.with(this)
                        .chooserTitle(getString(R.string.share_app_title))
                        .text(String.format(getString(R.string.share_poi_message_text), getString(R.string.share_poi_twitter_url)))
                        .mailBody(String.format(getString(R.string.share_poi_mail_text), getString(R.string.share_poi_twitter_url)))
                        .mailSubject(String.format(getString(R.string.share_poi_mail_object), mPOI.getTitle()))
                        .facebookBody(Uri.parse(getString(R.string.share_poi_twitter_url)))
                        .twitterBody(String.format(getString(R.string.share_poi_twitter_text) + "\n" + getString(R.string.share_poi_twitter_url), mPOI.getTitle()))
                        .deliver();
            }

            // The share event is consumed in both branches.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
