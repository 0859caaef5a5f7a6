/*
 * The fallback CustomTabsHelper uses when no browser offers Custom Tabs.
 */
package app.customtabs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.log.Logger

/**
 * Opens the page in whatever app views web links.
 */
class CustomTabsFallback {

    fun openUri(activity: Activity, uri: Uri) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // With no app for ACTION_VIEW, the link stays unopened and only a warning is logged.
            Logger.warn("No app to open $uri")
        }
    }
}
