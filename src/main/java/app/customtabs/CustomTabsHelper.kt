package app.customtabs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.ixnevel.chateaudeversaille.activity.helpers.customtabs.KeepAliveService

/**
 * Opens web pages in a Custom Tab when a browser offers them, else hands the page to the fallback.
 */
object CustomTabsHelper {

    private const val EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"

    fun openCustomTab(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabsFallback?) {
        val packageName = CustomTabsClient.getPackageName(activity, null)
        if (packageName == null) {
            // No browser offers Custom Tabs
            fallback?.openUri(activity, uri)
        } else {
            customTabsIntent.intent.setPackage(packageName)
            // Keeps the app alive while the user browses
            customTabsIntent.intent.putExtra(
                EXTRA_CUSTOM_TABS_KEEP_ALIVE,
                Intent().setClassName(activity.packageName, KeepAliveService::class.java.name)
            )
            customTabsIntent.launchUrl(activity, uri)
        }
    }
}
