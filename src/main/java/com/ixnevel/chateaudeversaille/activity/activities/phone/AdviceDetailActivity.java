/*
 * Shows one FAQ advice entry in an AdviceDetailFragment and offers a share action. The entry and a
 * section string are read from the intent and both are passed to AdviceDetailFragment.newInstance,
 * so either is null when its extra is absent. The share menu item builds a message for each
 * channel from string resources with IntentShare.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseMiniControllerUpActivity;
import com.ixnevel.chateaudeversaille.activity.fragments.AdviceDetailFragment;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;

import fr.tvbarthel.intentshare.IntentShare;

public class AdviceDetailActivity extends BaseMiniControllerUpActivity {

    private String mWhichSection;
    private APIFaqEntry mAPIFaqEntry;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advice_detail;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Each extra is read on its own, so one can be present without the other.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("extra_parcelable")) {
                mAPIFaqEntry = getIntent().getParcelableExtra("extra_parcelable");
            }
            if (getIntent().hasExtra("extra_string")) {
                mWhichSection = getIntent().getStringExtra("extra_string");
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // commitNow attaches the fragment synchronously, before the title line below runs, whereas
        // commit would defer it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                AdviceDetailFragment.newInstance(mAPIFaqEntry, mWhichSection)).commitNow();
        // An empty title leaves no text in the toolbar.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advice_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // For the share item, the chooser title, plain text, mail body and subject, a Facebook
        // URL, and a Twitter text made of two resources joined by a newline are all set before
        // deliver sends the share, and true consumes the click. Other items go to the superclass.
        if (id == R.id.share) {
            final IntentShare intentShare = IntentShare.with(this);
            intentShare
                    .chooserTitle(getString(R.string.share_app_title))
                    .text(getString(R.string.share_advice_message_text))
                    .mailBody(getString(R.string.share_advice_mail_text))
                    .mailSubject(getString(R.string.share_advice_mail_object))
                    .facebookBody(Uri.parse(getString(R.string.share_advice_facebook_url)))
                    .twitterBody(getString(R.string.share_advice_twitter)+"\n"+getString(R.string.share_advice_twitter_url))
                    .deliver();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
