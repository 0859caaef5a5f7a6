/*
 * Displays the privacy policy page, loaded from a URL string resource, in a WebView inside the
 * drawer layout, under the cookie policy drawer entry. Each finished page load is recorded as a
 * Batch user event. Any navigation the page triggers is handed to the Navigator instead of staying
 * in the WebView.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.batch.android.Batch;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;

import app.storage.Navigator;

public class PrivacyPolicyActivity extends BaseDrawerActivity {

    private WebView mWebView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_legal_information;
    }

    @Override
    protected int getTitleId() {
        return R.string.privacy_policy_label;
    }

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_COOKIE_POLICY;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mWebView = findViewById(R.id.webview);
        // JavaScript is switched on before loading so that scripts in the policy page can run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(getString(R.string.privacy_policy_url));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This fires on each completed load, not just the first one.
                Batch.User.trackEvent("visited_page", "privacy_policy");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are opened outside of the web view
                Navigator.Companion.openWebUrl(PrivacyPolicyActivity.this, url);
                // Returning true tells the WebView not to load the URL itself.
                return true;
            }
        });
    }
}
