/*
 * Exercises the home screen and everything reached from it: the alert, the hours cards, places and
 * news, the buttons, deep links, the notification permission screen, and the visit statistics
 * posted to the content server. Most tests call home(), which relaunches an already onboarded app
 * so that home is reached from the splash with synced content. ContentServer.failPath and
 * clearFailures switch the schedules endpoint off and on to drive the hours fallbacks.
 * host.openLink and host.open deliver links and intents the way the system would.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.data.RealmRepository;
import app.storage.FavoritesStore;
import app.storage.Navigator;
import com.ixnevel.chateaudeversaille.activity.CastleApplication;
import com.ixnevel.chateaudeversaille.activity.activities.NotificationActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.AudioActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.DiscoverActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.EventDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.InformationActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PodcastActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.WelcomeActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import server.ContentServer;

/** Home screen (WelcomeActivity), its deep links and the notification opt-in. */
public class HomeTest extends JobTest {

    /**
     * The two garden hours tell the sources apart: one is what the server returns, the other comes
     * from the built-in timetable.
     */
    private static final String GARDEN_HOURS_FROM_SERVER = "8:00 am – 8:30 pm";
    private static final String GARDEN_HOURS_BUILT_IN_WINTER = "8:00 am – 6:00 pm";

    /** A later launch: onboarded before, content synced at the splash. */
    private void home() {
        onboarded();
        host.relaunch();
        host.idle(1000);
    }

    private List<String> hoursCards() {
        // Climbs from the "Palace" text through its parents to the first RecyclerView, so the
        // returned texts cover every hours card and not just one; a Palace card must be on screen.
        View cards = host.find("Palace");
        while (!(cards instanceof RecyclerView)) {
            cards = (View) cards.getParent();
        }
        return Views.texts(cards);
    }

    @Test
    public void homeShowsTheAlertTodaysHoursThePlacesAndTheNews() {
        home();
        assertTrue(host.current() instanceof WelcomeActivity);
        assertNotNull(host.find("Evening opening"));
        List<String> cards = hoursCards();
        assertTrue(cards.toString(), cards.contains("Palace") && cards.contains("Gardens"));
        // scrollTo reaches items below the fold, so the places and news further down are checked
        // too.
        assertNotNull(host.scrollTo("Gallery of Lights"));
        assertNotNull(host.scrollTo("Orangery Terrace"));
        assertNotNull(host.scrollTo("Summer Night Festival"));
        assertNotNull(host.scrollTo("Chapel ceiling restored"));
    }

    @Test
    public void theButtonsOpenDiscoverTheVisitAndTheTicketShop() {
        home();
        host.tap("Discover");
        assertTrue(host.current() instanceof DiscoverActivity);
        host.back();
        host.tap("Start the visit");
        assertTrue(host.current() instanceof PathActivity);
        host.back();
        host.tap("Buy tickets");
        Intent web = lastOutside();
        assertEquals(string(com.ixnevel.chateaudeversaille.activity.R.string.path_buy_tickets_url), web.getDataString());
    }

    @Test
    public void aDoNotMissPlaceOpensItsScreen() {
        home();
        host.tap("Gallery of Lights");
        assertTrue(host.current() instanceof StationDetailActivity);
    }

    @Test
    public void theStarTogglesAFavouriteAndTheSnackbarUndoesIt() {
        home();
        host.scrollTo("Gallery of Lights");
        host.tap("favorite");
        // The star stores the favourite under the place id the test expects for Gallery of Lights,
        // and a snackbar confirms it.
        assertTrue(FavoritesStore.INSTANCE.isFavoritePoi(host.app(), 102));
        assertNotNull(host.find("Gallery of Lights added to your favourites"));
        // The snackbar's Cancel removes the favourite again.
        host.tap("Cancel");
        assertFalse(FavoritesStore.INSTANCE.isFavoritePoi(host.app(), 102));
    }

    @Test
    public void aNewsCardOpensItsEvent() {
        home();
        host.tap("Chapel ceiling restored");
        assertTrue(host.current() instanceof EventDetailActivity);
        assertNotNull(host.find("The painted vault shines again."));
    }

    @Test
    public void hoursComeFromTheServerElseTodaysCacheElseTheBuiltInTimetable() {
        // With schedules failing on the first launch and no cache yet, the cards fall back to the
        // built-in timetable.
        ContentServer.failPath("api/schedules");
        onboarded();
        assertTrue(hoursCards().toString(), hoursCards().contains(GARDEN_HOURS_BUILT_IN_WINTER));
        // With the server back, the next launch fetches the hours; idleUntil waits up to 15 s for
        // home with the server's value.
        ContentServer.clearFailures();
        host.relaunch();
        idleUntil(() -> host.current() instanceof WelcomeActivity && hoursCards().contains(GARDEN_HOURS_FROM_SERVER));
        assertTrue(hoursCards().toString(), hoursCards().contains(GARDEN_HOURS_FROM_SERVER));
        // Schedules fail again, yet the server's hours remain: they come from the cache written by
        // the previous launch.
        ContentServer.failPath("api/schedules");
        host.relaunch();
        idleUntil(() -> host.current() instanceof WelcomeActivity && hoursCards().contains(GARDEN_HOURS_FROM_SERVER));
        assertTrue(hoursCards().toString(), hoursCards().contains(GARDEN_HOURS_FROM_SERVER));
    }

    @Test
    public void eachLinkReachesItsScreen() {
        home();
        // Each row holds a link, the activity expected in front and the information tab expected,
        // or -1 where the screen has no tabs; for example both accesses and access select tab 1.
        Object[][] links = {
                {"cdv://informations/opening", InformationActivity.class, 0},
                {"cdv://informations/accesses", InformationActivity.class, 1},
                {"cdv://informations/access", InformationActivity.class, 1},
                {"cdv://informations/advices", InformationActivity.class, 2},
                {"cdv://visit", PathActivity.class, -1},
                {"cdv://visit/tour/3", PathDetailActivity.class, -1},
                {"cdv://map", SearchDrawerActivity.class, -1},
                {"cdv://podcasts", PodcastActivity.class, -1},
                {"cdv://discover", DiscoverActivity.class, -1},
                {"cdv://welcome/news/2", EventDetailActivity.class, -1},
                {"cdv://welcome", WelcomeActivity.class, -1},
        };
        for (Object[] link : links) {
            host.openLink((String) link[0]);
            assertEquals((String) link[0], link[1], host.current().getClass());
            // Only rows with a tab index have a view pager to check.
            if ((int) link[2] >= 0) {
                androidx.viewpager.widget.ViewPager pager = host.current().findViewById(id("view_pager"));
                assertEquals((String) link[0], (int) link[2], pager.getCurrentItem());
            }
        }
        assertNotNull(host.find("Evening opening"));
    }

    @Test
    public void homeAsksForNotificationsThenExplainsWhyAfterARefusal() {
        onboarded();
        // The first home screen asks for notifications through the system, and that request is
        // refused.
        host.answerPermissions(false);
        // On the next launch the app shows its own explanation screen instead of home.
        host.relaunch();
        host.idle(1000);
        assertTrue(host.current() instanceof NotificationActivity);
        // Accepting asks the system again; granting returns to home with the permission held.
        host.tap("acceptButton");
        host.answerPermissions(true);
        assertTrue(host.current() instanceof WelcomeActivity);
        assertEquals(PackageManager.PERMISSION_GRANTED, host.app().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void theNotificationScreenCloses() {
        onboarded();
        host.answerPermissions(false);
        host.relaunch();
        host.idle(1000);
        // Closing the explanation leads home, and none of the recorded outside intents may be a
        // permission request.
        host.tap("closeButton");
        assertTrue(host.current() instanceof WelcomeActivity);
        assertTrue(host.outsideIntents().stream().noneMatch(i -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())));
    }

    @Test
    public void aWelcomeIntentFromThePlayerReopensThePlayer() {
        home();
        // Opens tour 3 by link, downloads it, waits for the floating button to appear, then taps
        // it to start the player, whose class is recorded.
        host.openLink("cdv://visit/tour/3");
        host.tap("download");
        idleUntil(() -> host.find("fab") != null);
        host.tap("fab");
        host.idle(500);
        Class<?> player = host.current().getClass();
        host.back();
        host.back();
        host.back();
        CastleApplication app = (CastleApplication) host.app();
        // The welcome intent is built from the route and place the app currently holds, and needs
        // the new-task flag because it starts from outside an activity.
        Intent intent = Navigator.Companion.createWelcomeIntent(app, app.getCurrentRoute(), app.getCurrentPlace());
        host.open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.idle(500);
        // The app forwards that welcome intent to the player instead of staying on home.
        assertEquals(player, host.current().getClass());
    }

    @Test
    public void leavingHomeSendsTheVisitStats() throws Exception {
        home();
        // Posts sent while syncing are cleared, so only those made after leaving home count.
        ContentServer.clearPosts();
        host.back();
        // Waits up to 3 s for at least one post, then requires one of them to go to the visit
        // statistics path.
        assertTrue(ContentServer.awaitPosts(1, 3000));
        assertTrue(ContentServer.postPaths().toString(), ContentServer.postPaths().contains("api/stats/visit"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void tabletsShowTheHomeInTwoColumns() {
        home();
        RecyclerView list = host.current().findViewById(id("recycler_view"));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertNotNull(host.scrollTo("Chapel ceiling restored"));
    }
}
