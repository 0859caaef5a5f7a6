/*
 * Shows one event, passed as an APINews parcelable extra, as a vertical list of content blocks and
 * reacts to taps on them. onCreate reads the item before calling super.onCreate. initViews then
 * hands it to EventDetailAdapter and subscribes to the adapter's image, link and video subjects.
 * All three subscriptions go into one CompositeDisposable that onDestroy disposes. The options
 * menu adds a share action that fills the event's title into per-channel message texts.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity;
import com.ixnevel.chateaudeversaille.activity.model.event.APINews;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

import app.adapters.EventDetailAdapter;
import app.storage.Navigator;
import app.imageloader.ConnectivityChecker;

import fr.tvbarthel.intentshare.IntentShare;

import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;

public class EventDetailActivity extends BaseMiniControllerUpActivity {

    // ----------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------

    private RecyclerView mRecyclerView;
    /**
     * Built from mAPINews in initViews; its imageSubject, linkSubject and videoSubject emit the
     * content block the user tapped.
     */
    private EventDetailAdapter mAdapter;
    /**
     * The event on screen. It stays null when the intent carries no "extra_parcelable" extra, and
     * both the adapter and the share action read it.
     */
    private APINews mAPINews;

    /**
     * Created at declaration, so it already exists when initViews adds the tap subscriptions to
     * it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // ----------------------------------------------------
    // CONSTRUCTION
    // ----------------------------------------------------

    /**
     * Init toolbar.
     */
    @Override
    protected void initToolbar() {

        super.initToolbar();
        setTitle("");
    }

    /**
     * Needs mAPINews to be read first, because the adapter is built from the field's value at this
     * moment.
     */
    @Override
    protected void initViews() {

        super.initViews();

        mRecyclerView = findViewById(R.id.recycler_view);
        // A LinearLayoutManager with its default orientation gives a single vertical column of
        // blocks.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mAdapter = new EventDetailAdapter(mAPINews);
        mRecyclerView.setAdapter(mAdapter);

        // Image taps open the viewer only when the tapped block has an image URL; blocks without
        // one are ignored.
        compositeDisposable.add(
                mAdapter.imageSubject
                        .subscribe(contentBlock -> {
                            if(contentBlock.getImageURLString() != null) {
                                Navigator.Companion.openImage(this, contentBlock.getImageURLString());
                            }
                        })
        );

        // Links beginning with "cdv" open as in-app deep links. Any other link goes to openWebUrl.
        // The test is a plain prefix match, so any string starting with those three letters
        // counts.
        compositeDisposable.add(
                mAdapter.linkSubject
                        .subscribe(contentBlock -> {
                            if(contentBlock.getLinkURLString() != null) {
                                if(contentBlock.getLinkURLString().startsWith("cdv")) {
                                    Navigator.Companion.dispatchDeeplink(this, Uri.parse(contentBlock.getLinkURLString()));
                                } else {
                                    Navigator.Companion.openWebUrl(this, contentBlock.getLinkURLString());
                                }
                            }
                        })
        );

        // A video tap does nothing when ConnectivityChecker reports no connection, so the player
        // is never opened offline.
        compositeDisposable.add(
                mAdapter.videoSubject
                        .subscribe(contentBlock -> {
                            if(ConnectivityChecker.isConnected(this))
                                Navigator.Companion.openYoutubeVideo(this, contentBlock.getVideoId());
                        })
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the event before super.onCreate, so the field is set for any setup steps the base
        // class runs during creation. If the extra is absent, mAPINews stays null.
        if (getIntent().getExtras() != null && getIntent().hasExtra("extra_parcelable")) {
            mAPINews = (APINews) getIntent().getParcelableExtra("extra_parcelable");
        }
        super.onCreate(savedInstanceState);
    }

    // ----------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------


    @Override
    protected int getLayoutId() {

        return R.layout.activity_event_detail;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_advice_detail supplies the share item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_advice_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and disposes the same collection the three tap handlers
        // were added to.
        compositeDisposable.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Builds the share: the same formatted message goes to the generic text and the mail body,
        // and the raw title becomes the mail subject. Facebook gets a fixed URL from resources.
        // Twitter gets its text and URL strings joined by a newline, then formatted with
        // Locale.US. Each String.format fills the event title into the resource's placeholder.
        if (id == R.id.share) {

            IntentShare.with(this)
                    .chooserTitle(getString(R.string.share_app_title))
                    .text(String.format(getString(R.string.share_event_message_text), mAPINews.getTitle()))
                    .mailBody(String.format(getString(R.string.share_event_message_text), mAPINews.getTitle()))
                    .mailSubject(mAPINews.getTitle())
                    .facebookBody(Uri.parse(getString(R.string.share_event_facebook_url)))
                    .twitterBody(String.format(Locale.US, getString(R.string.share_event_twitter_text) + "\n" + getString(R.string.share_event_twitter_url), mAPINews.getTitle()))
                    .deliver();

            return true;
        }

        // Any other item, including the toolbar's up button, is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
