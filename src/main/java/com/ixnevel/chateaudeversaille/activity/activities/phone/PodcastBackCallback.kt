/*
 * Back handler, enabled from creation, that steps the WebView back through its history and
 * finishes the activity once none remains.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.webkit.WebView
import androidx.activity.OnBackPressedCallback

class PodcastBackCallback(
    private val webView: WebView,
    private val activity: PodcastActivity
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity.finish()
        }
    }
}
