/*
 * Walks the sections reached through pick, apart from the maps, and checks what each screen shows
 * and where its links go: the tour guide pager, the podcasts web page, the text size setting,
 * accessibility mode with the player, the apps list, and the legal and privacy pages. Links that
 * leave the app are read back through lastOutside(), and web pages through HostWeb. Two tests run
 * under Robolectric resource qualifiers for French and a wide landscape screen, so they get French
 * strings and assets and the tablet layout.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PodcastActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.TranscriptActivity;
import com.ixnevel.chateaudeversaille.activity.helpers.customtabs.KeepAliveService;
import host.HostPager;
import host.HostSlide;
import host.HostWeb;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Tour guide, podcasts, accessibility settings, our apps, legal terms and privacy policy. */
public class MoreTest extends JobTest {


    private float sp(int size) {
        // Converts a size in sp to pixels with the app's display metrics. Pixels are the unit
        // getTextSize returns, so sp(19) is the pixel size the tests expect.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, host.app().getResources().getDisplayMetrics());
    }

    @Test
    public void theTourGuidePagesThroughItsFourPages() {
        onboarded();
        pick("Guided tours");
        assertNotNull(host.find(string(R.string.tuto_screen_1_title)));
        // Three forward swipes from page 0 land on the last of the four pages, index 3.
        for (int i = 0; i < 3; i++) {
            HostPager.swipe(host, "view_pager", true);
        }
        assertEquals(3, ((ViewPager) host.find("view_pager")).getCurrentItem());
        assertNotNull(host.find(string(R.string.tuto_screen_4_title)));
        assertNotNull(host.find(string(R.string.tuto_screen_4_description)));
    }

    @Test
    public void podcastsShowTheirPageOpenLinksOutsideAndBackWalksTheHistory() {
        onboarded();
        host.openLink("cdv://podcasts");
        // The podcasts screen loads the URL from the podcast_url string resource.
        assertEquals(string(R.string.podcast_url), HostWeb.page(host));
        // A tapped link leaves the app as an intent whose data string is the link itself.
        HostWeb.tapLink(host, "https://example.org/podcasts/episode-2");
        assertEquals("https://example.org/podcasts/episode-2", lastOutside().getDataString());
        // The entry pushed onto the page's history is what the first back walks through, so
        // PodcastActivity stays and returns to its start URL. Only the second back leaves the
        // screen.
        HostWeb.pushState(host, string(R.string.podcast_url) + "episode-1.html");
        host.back();
        assertTrue(host.current() instanceof PodcastActivity);
        assertEquals(string(R.string.podcast_url), HostWeb.webView(host).getUrl());
        host.back();
        assertFalse(host.current() instanceof PodcastActivity);
    }

    @Test
    public void theTextSizeIsSavedAndUsedByTheStationText() {
        onboarded();
        pick("Accessibility");
        // Moving the seek bar to its end should give the sample 19 sp. The 0.5 px delta absorbs
        // rounding of the float size.
        HostSlide.slide(host, "seek_bar", 1f);
        assertEquals(sp(19), ((TextView) host.find("sample")).getTextSize(), 0.5f);
        // The saved size must then apply to the station text on screens opened afterwards.
        pick("VISIT");
        host.tap("The Castle Apartments");
        host.tap("Royal Chapel");
        assertEquals(sp(19), ((TextView) host.find("content")).getTextSize(), 0.5f);
    }

    @Test
    public void accessibilityModePausesWhatPlaysAndThePlayerOpensPaused() {
        onboarded();
        pick("VISIT");
        host.tap("The Castle Apartments");
        Playback.awaitConnected(host);
        // Playback is started first so that turning accessibility mode on has something to pause.
        // Playback.await returns the state it reached, so a timeout fails showing the actual
        // state.
        host.tap("fab");
        host.tap("Not now");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playback.await(host, PlaybackStateCompat.STATE_PLAYING));
        host.back();
        host.back();
        pick("Accessibility");
        Playback.awaitConnected(host);
        // The switch pauses audio that is already playing.
        host.tap("switch_mode");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, Playback.await(host, PlaybackStateCompat.STATE_PAUSED));
        pick("VISIT");
        host.tap("The Castle Apartments");
        Playback.awaitConnected(host);
        // With the mode on, the play button opens the transcript over the player, and the player
        // behind it must not be playing.
        host.tap("fab");
        assertTrue(host.current() instanceof TranscriptActivity);
        host.back();
        assertTrue(host.current() instanceof PlayerActivity);
        assertNotEquals(PlaybackStateCompat.STATE_PLAYING, Playback.state(host));
    }

    @Test
    public void ourAppsListTheAppsAndATapOpensTheStorePage() {
        onboarded();
        pick("Our apps");
        // idleUntil lets the list load before its three rows are counted. The tap then opens the
        // store page of that app as an outside intent.
        idleUntil(() -> Views.rows(host.find("recycler_view")) == 3);
        assertEquals(3, Views.rows(host.find("recycler_view")));
        host.tap("Estate Quest");
        assertEquals("market://details?id=com.example.estate.kids", lastOutside().getDataString());
    }

    @Test
    @Config(qualifiers = "fr-sw720dp-land")
    public void onATabletInFrenchOurAppsAreAGridOfTheFrenchApps() {
        onboarded();
        pick(string(R.string.menu_item_our_apps));
        idleUntil(() -> host.find("Quête au domaine") != null);
        assertNotNull(host.find("Quête au domaine"));
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        assertTrue(((GridLayoutManager) list.getLayoutManager()).getSpanCount() > 1);
    }

    @Test
    public void theLegalTermsAreTheBundledPageForTheAppLanguageWithLinksOutside() {
        onboarded();
        pick("Legal notice");
        // The bundled page is chosen by app language: the en asset here, and the fr asset under
        // the fr qualifier in the next test.
        assertEquals("file:///android_asset/cgu/en.html", HostWeb.page(host));
        HostWeb.tapLink(host, "https://example.org/terms");
        assertEquals("https://example.org/terms", lastOutside().getDataString());
    }

    @Test
    @Config(qualifiers = "fr")
    public void inFrenchTheLegalTermsAreTheFrenchPage() {
        onboarded();
        pick(string(R.string.menu_item_legal));
        assertEquals("file:///android_asset/cgu/fr.html", HostWeb.page(host));
    }

    @Test
    public void withACustomTabsBrowserALinkOpensInATabThatKeepsTheAppAlive() {
        // The browser is installed before the app starts. The link's intent then targets that
        // package and carries, under the Custom Tabs keep-alive key, an intent naming
        // KeepAliveService.
        HostWeb.installCustomTabsBrowser("org.example.browser");
        onboarded();
        pick("Legal notice");
        HostWeb.tapLink(host, "https://example.org/terms");
        Intent tab = lastOutside();
        assertEquals("org.example.browser", tab.getPackage());
        Intent keepAlive = tab.getParcelableExtra("android.support.customtabs.extra.KEEP_ALIVE");
        assertEquals(KeepAliveService.class.getName(), keepAlive.getComponent().getClassName());
    }

    @Test
    public void thePrivacyPolicyIsThePageOfItsSettingWithLinksOutside() {
        onboarded();
        pick("Privacy policy");
        // The page is the URL from the privacy_policy_url string, and its links open outside the
        // app.
        assertEquals(string(R.string.privacy_policy_url), HostWeb.page(host));
        HostWeb.tapLink(host, "https://example.org/privacy/cookies");
        assertEquals("https://example.org/privacy/cookies", lastOutside().getDataString());
    }
}
