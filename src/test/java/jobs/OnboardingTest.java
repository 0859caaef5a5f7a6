package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.data.RealmRepository;
import app.imageloader.MediaCache;
import app.storage.LanguagePreferences;
import com.ixnevel.chateaudeversaille.activity.activities.OnboardingActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.WelcomeActivity;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;
import java.io.File;
import org.junit.Test;
import org.robolectric.annotation.Config;
import server.ContentServer;

/** Onboarding: start page, language page with its pickers, download page, then home. */
public class OnboardingTest extends JobTest {

    /**
     * A German device: the audio language isn't en/es/fr, so Next leads to the language page.
     * Italian audio and English app, then the download page offers the main tour (not built in for
     * Italian) and all tours; Download goes home while the main tour downloads with its progress
     * in the drawer, after which its stations' audio (served in English, so the built-in files)
     * and images resolve to local files, also with the server stopped.
     */
    @Test
    @Config(qualifiers = "de")
    public void languagePageThenTheMainTourDownloadsWithProgress() {
        host.launch();
        host.tap("buttonNextPage");
        assertEquals("Deutsch", text(id("audioLanguageValue")));
        host.tap("audioLanguageRow");
        host.tap("Italiano");
        assertEquals("Italiano", text(id("audioLanguageValue")));
        host.tap("appLanguageRow");
        host.tap("English");
        assertEquals("English", text(id("appLanguageValue")));

        host.tap("nextButton");
        idleUntil(() -> host.find("tsaSize") != null);
        assertEquals("it", LanguagePreferences.INSTANCE.getAudioLanguage(host.app()));
        assertEquals("en", LanguagePreferences.INSTANCE.getAppLanguage(host.app()));
        assertEquals("0.5 MB", text(id("tsaSize")));
        assertEquals("1.0 MB", text(id("allRouteSize")));
        assertEquals("Download", text(id("downloadButton")));

        ContentServer.holdPath("media/zip/route-2");
        host.tap("downloadButton");
        assertTrue(host.current() instanceof WelcomeActivity);
        assertNotNull(host.find("item_menu_view_progress"));
        ContentServer.releaseHeld();
        idleUntil(() -> host.find("item_menu_view_progress") == null);
        assertNull(host.find("item_menu_view_progress"));

        ContentServer.stop();
        APIRoute route = RealmRepository.INSTANCE.findRouteById(2);
        for (APIPlace station : route.getStations()) {
            assertTrue(MediaCache.helper.isAudioAvailable(host.app(), 2, station.getAudioURLString()));
            assertTrue(new File(MediaCache.helper.getImageFilePath(host.app(), station.getImageURLString())).isFile());
        }
    }

    /**
     * With English audio the main tour is built in: it shows as included, the button reads
     * Finish, and ticking all tours switches it to Download, which fetches the other tours too.
     */
    @Test
    public void aBuiltInMainTourIsOfferedAsIncludedAndAllToursCanBeTicked() {
        host.launch();
        host.tap("buttonNextPage");
        idleUntil(() -> host.find("tsaSubtitle") != null);
        assertEquals("Already included", text(id("tsaSubtitle")));
        assertEquals("Finish", text(id("downloadButton")));
        host.tap("allRouteContainer");
        assertEquals("Download", text(id("downloadButton")));
        ContentServer.clearRequests();
        host.tap("downloadButton");
        idleUntil(() -> ContentServer.requests().stream().anyMatch(r -> r.contains("route-3"))
                && ContentServer.requests().stream().anyMatch(r -> r.contains("route-4")));
        assertTrue(ContentServer.requests().stream().anyMatch(r -> r.contains("route-3")));
        assertTrue(ContentServer.requests().stream().anyMatch(r -> r.contains("route-4")));
    }
}
