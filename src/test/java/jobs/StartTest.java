package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.RealmRepository;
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
        host.launch();
        assertTrue(host.current() instanceof OnboardingActivity);
        assertEquals("en", LanguagePreferences.INSTANCE.getAppLanguage(host.app()));
        assertEquals("en", LanguagePreferences.INSTANCE.getAudioLanguage(host.app()));
        assertFalse(LanguagePreferences.INSTANCE.isOnboardingDone(host.app()));
    }

    @Test
    public void laterLaunchSyncsTheContentAndOpensHome() {
        onboarded();
        ContentServer.clearRequests();
        host.relaunch();
        host.idle(1500);
        assertTrue(host.current() instanceof WelcomeActivity);
        assertTrue(ContentServer.requests().stream().anyMatch(r -> r.startsWith("GET api/en/information 200")));
        assertEquals(3, RealmRepository.INSTANCE.getRoutesCopy().size());
    }

    @Test
    public void laterLaunchWithTheServerDownKeepsTheSavedContent() {
        onboarded();
        ContentServer.stop();
        host.relaunch();
        host.idle(1500);
        assertTrue(host.current() instanceof WelcomeActivity);
        assertEquals(3, RealmRepository.INSTANCE.getRoutesCopy().size());
    }

    @Test
    public void aLinkAtTheSplashOpensItsScreen() {
        onboarded();
        host.openLink("cdv://visit");
        assertTrue(host.current() instanceof PathActivity);
    }
}
