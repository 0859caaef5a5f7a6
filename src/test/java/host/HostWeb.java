package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.Collections;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What a web page does on a screen's WebView (id "webview"): a link the user taps (the app's
 * client decides first, as a WebView asks it), a page moving on by itself (history.pushState); and
 * a browser on the device that offers Custom Tabs.
 */
public final class HostWeb {
    private HostWeb() {
    }

    public static WebView webView(AppHost host) {
        return (WebView) host.find("webview");
    }

    /** The address the screen's WebView shows. */
    public static String page(AppHost host) {
        return shadowOf(webView(host)).getLastLoadedUrl();
    }

    /** Taps a link to that address in the shown page. */
    public static void tapLink(AppHost host, String url) {
        WebView web = webView(host);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, request(url))) {
            web.loadUrl(url);
        }
        host.settle();
    }

    /** The page itself moves to another address of its own, adding it to the history. */
    public static void pushState(AppHost host, String url) {
        WebView web = webView(host);
        if (web.copyBackForwardList().getSize() == 0) {
            // the page the app loaded is the first entry of a WebView's history
            shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        }
        shadowOf(web).pushEntryToHistory(url);
        host.settle();
    }

    /** Installs a browser that offers Custom Tabs (its web page activity and its tabs service). */
    public static void installCustomTabsBrowser(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName page = new ComponentName(packageName, packageName + ".BrowserActivity");
        pm.addActivityIfNotPresent(page);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(page, view);
        ComponentName tabs = new ComponentName(packageName, packageName + ".TabsService");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
