/*
 * Tests start the app cold, or again after onboarding, and check the screen that comes up, the
 * saved language and onboarding preferences, the requests made to the content server and what ends
 * up stored in Realm. A later launch must reach home whether the sync succeeds, fails because the
 * server is stopped, or brings changed content. idleUntil gives the start-up work time to finish
 * before home is checked.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.RealmRepository;
import com.google.gson.JsonObject;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;
import io.realm.Realm;
import java.util.List;
import java.util.stream.Collectors;
import app.storage.LanguagePreferences;
import com.ixnevel.chateaudeversaille.activity.activities.OnboardingActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.WelcomeActivity;
import org.junit.Test;
import server.ContentServer;

/** App start and content sync (CastleApplication, SplashActivity, StartupViewModel). */
public class StartTest extends JobTest {

    @Test
    public void firstLaunchGoesToOnboardingWithTheDeviceLanguages() {
        // A first launch lands on onboarding with both app and audio language set to the device's,
        // English here, and onboarding not yet marked done.
        host.launch();
        assertTrue(host.current() instanceof OnboardingActivity);
        assertEquals("en", LanguagePreferences.INSTANCE.getAppLanguage(host.app()));
        assertEquals("en", LanguagePreferences.INSTANCE.getAudioLanguage(host.app()));
        assertFalse(LanguagePreferences.INSTANCE.isOnboardingDone(host.app()));
    }

    @Test
    public void laterLaunchSyncsTheContentAndOpensHome() {
        onboarded();
        // Requests made during onboarding are cleared so the check below sees only the relaunch's
        // fetch.
        ContentServer.clearRequests();
        host.relaunch();
        idleUntil(() -> host.current() instanceof WelcomeActivity);
        assertTrue(host.current() instanceof WelcomeActivity);
        // Recorded requests read as method, path and status, so this matches a successful fetch of
        // the English information.
        assertTrue(ContentServer.requests().stream().anyMatch(r -> r.startsWith("GET api/en/information 200")));
        assertEquals(3, RealmRepository.INSTANCE.getRoutesCopy().size());
    }

    @Test
    public void laterLaunchWithTheServerDownKeepsTheSavedContent() {
        onboarded();
        // With the server stopped the relaunch's sync fails, yet home opens and the three routes
        // already saved remain.
        ContentServer.stop();
        host.relaunch();
        idleUntil(() -> host.current() instanceof WelcomeActivity);
        assertTrue(host.current() instanceof WelcomeActivity);
        assertEquals(3, RealmRepository.INSTANCE.getRoutesCopy().size());
    }

    @Test
    public void aLinkAtTheSplashOpensItsScreen() {
        onboarded();
        host.openLink("cdv://visit");
        assertTrue(host.current() instanceof PathActivity);
    }

    /**
     * A later sync replaces the saved content with the server's: a route the server dropped goes,
     * a changed title shows, and rows nothing points at any more (the dropped route's promo block,
     * an FAQ entry left out of its category) are deleted, while a promo block only a place keeps
     * stays. The alerts are replaced too: home shows the first of them that is still running.
     */
    @Test
    public void laterSyncReplacesTheContentAndDropsOrphans() throws Exception {
        onboarded();
        // The served information is edited before the relaunch: route 4 is removed, route 3
        // retitled, route 2's promo blocks emptied, and entry 2 dropped from FAQ category 1.
        EditedContent.serve(info -> {
            info.getAsJsonArray("parcours").remove(EditedContent.byId(info.getAsJsonArray("parcours"), 4));
            EditedContent.byId(info.getAsJsonArray("parcours"), 3).addProperty("title", "Garden Walk by night");
            EditedContent.byId(info.getAsJsonArray("parcours"), 2).add("blocs_promos", new com.google.gson.JsonArray());
            JsonObject tickets = EditedContent.byId(info.getAsJsonArray("faq_categories"), 1);
            tickets.getAsJsonArray("entries").remove(EditedContent.byId(tickets.getAsJsonArray("entries"), 2));
        }, alerts -> {
            // Alert 1 is removed, and a copy of alert 2 with id 4, a new title and the homepage
            // target is added.
            alerts.remove(EditedContent.byId(alerts, 1));
            JsonObject night = EditedContent.byId(alerts, 2).deepCopy();
            night.addProperty("id", 4);
            night.addProperty("title", "Night tours");
            night.addProperty("target", "homepage");
            alerts.add(night);
        });
        host.relaunch();
        idleUntil(() -> host.current() instanceof WelcomeActivity);

        // Only the two remaining routes are stored, in served order, with route 3 under its new
        // title.
        assertEquals(List.of("The Castle Apartments", "Garden Walk by night"),
                RealmRepository.INSTANCE.getRoutesCopy().stream().map(APIRoute::getTitle).collect(Collectors.toList()));
        Realm realm = Realm.getDefaultInstance();
        // Block 302 is the only promo block left after the sync.
        assertEquals(List.of(302), realm.where(APIPromoBlock.class).findAll().stream()
                .map(APIPromoBlock::getId).collect(Collectors.toList()));
        // Ids are sorted before comparing so the check doesn't depend on Realm's result order.
        // Entry 2 is gone.
        assertEquals(List.of(1, 3, 4), realm.where(APIFaqEntry.class).findAll().stream()
                .map(APIFaqEntry::getId).sorted().collect(Collectors.toList()));
        // Home finds the new alert's title and neither of the other two titles.
        assertTrue(host.find("Night tours") != null);
        assertTrue(host.find("Evening opening") == null);
        assertTrue(host.find("Spring fair") == null);
    }
}
