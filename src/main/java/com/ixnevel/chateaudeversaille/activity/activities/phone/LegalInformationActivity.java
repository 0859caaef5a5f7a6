/*
 * Drawer screen that shows the terms of use in a WebView, loaded from a bundled HTML asset chosen
 * by the saved language: "fr", "es", or English for anything else. Its WebViewClient logs a Batch
 * page visit when a load finishes. It also hands every link the user follows to
 * Navigator.openWebUrl instead of loading it in place.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.batch.android.Batch;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;

import app.storage.AccessibilityPrefs;
import app.storage.Navigator;

public class LegalInformationActivity extends BaseDrawerActivity {

    // ----------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------

    private WebView mWebView;

    // ----------------------------------------------------
    // CONSTRUCTION
    // ----------------------------------------------------

    @Override
    protected void initViews() {

        super.initViews();


        mWebView = findViewById(R.id.webview);

        // The language is read for each comparison. Any value other than "fr" or "es" falls back
        // to en.html.
        if (AccessibilityPrefs.LanguagePreferences.getLanguage(this).equals("fr"))
            mWebView.loadUrl("file:///android_asset/cgu/fr.html");
        else if (AccessibilityPrefs.LanguagePreferences.getLanguage(this).equals("es"))
            mWebView.loadUrl("file:///android_asset/cgu/es.html");
        else
            mWebView.loadUrl("file:///android_asset/cgu/en.html");

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished load. Because links are intercepted, in practice that is
                // the terms asset.
                Batch.User.trackEvent("visited_page", "legal_terms");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Navigator.Companion.openWebUrl(
                        LegalInformationActivity.this,
                        url
                );
                // Returning true cancels the navigation, so the WebView stays on the terms page
                // while the link opens elsewhere.
                return true;
            }
        });
    }

    // ----------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_LEGAL_MENTION;
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_legal;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_legal_information;
    }
}
