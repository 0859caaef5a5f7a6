/*
 * Shows the podcast web page in a WebView inside the drawer screen, with JavaScript, DOM storage
 * and script-opened windows enabled. Back presses go through PodcastBackCallback, so they walk
 * back through the WebView history before the screen closes. Every link the page tries to follow
 * is handed to Navigator.openWebUrl rather than loaded in place. The first finished page load
 * sends a single "visited_page" event to Batch.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.batch.android.Batch
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment
import app.storage.Navigator

class PodcastActivity : BaseDrawerActivity() {
    
    /**
     * True until the first onPageFinished, then false for the rest of this activity instance, so
     * the Batch event goes out once per opening of the screen.
     */
    var flag = true

    override fun getLayoutId(): Int {
        // The legal information layout is reused, so it must contain a WebView with the id
        // webview.
        return R.layout.activity_legal_information
    }

    override fun getTitleId(): Int {
        return R.string.menu_group_podcast
    }

    override fun getNavigationId(): Int {
        return MenuFragment.ENTRY_ITEM_PODCASTS
    }

    override fun initViews() {
        super.initViews()
        
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        
        // Handler Android moderne pour le bouton retour
        onBackPressedDispatcher.addCallback(this, PodcastBackCallback(webView, this))
        
        // The page address is a setting (podcast_url).
        webView.loadUrl(getString(R.string.podcast_url))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished can fire for several loads in one WebView, and this check keeps
                // the event to the first one.
                if (flag) {
                    Batch.User.trackEvent("visited_page", "podcasts")
                    flag = false
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Navigator.openWebUrl(this@PodcastActivity, request?.url.toString())
                // Returning true tells the WebView not to load the URL itself, so the page never
                // navigates away inside the app.
                return true
            }
        }
    }
}
