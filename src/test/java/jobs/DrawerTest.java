/*
 * Drives the app as a user would through its side menu and the screens behind it, checking which
 * activity comes to the front or which intent leaves the app. Each test starts from onboarded() in
 * JobTest, opens entries with pick(), which opens the drawer only when it is closed, and reads
 * outgoing intents with lastOutside() or lastWebPage(). Further tests follow playback into the
 * mini player and back out, and walk the location permission flow of the map screen: both answers
 * granted ends in a geofence notification, a refusal ends in the unknown-position message.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.batch.android.Batch;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.OnboardingActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.AccessibilityActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.InformationActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.LegalInformationActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.OurAppsActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PodcastActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PrivacyPolicyActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.TourGuideActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.WelcomeActivity;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.annotation.Config;
import util.AppInfo;

/** Drawer menu, base screens with the mini player, location permission flow. */
public class DrawerTest extends JobTest {


    /**
     * Takes the most recent outside intent, fails unless it is a view action, and returns its URI
     * as a string so it can be compared with the URL resources.
     */
    private String lastWebPage() {
        Intent last = lastOutside();
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        return last.getDataString();
    }

    @Test
    public void eachEntryOpensItsScreenOrWebPage() {
        onboarded();
        // Each row pairs a drawer label with the activity expected in front after picking it; the
        // rows run in order, each pick made from the screen the previous one left.
        Object[][] screens = {
            {"INFORMATION", InformationActivity.class}, {"VISIT", PathActivity.class},
            {"WELCOME", WelcomeActivity.class}, {"Accessibility", AccessibilityActivity.class},
            {"Guided tours", TourGuideActivity.class}, {"Our apps", OurAppsActivity.class},
            {"Legal notice", LegalInformationActivity.class}, {"Privacy policy", PrivacyPolicyActivity.class},
            {"SEARCH", SearchDrawerActivity.class},
        };
        for (Object[] s : screens) {
            pick((String) s[0]);
            // The label is the assertion message, so a failure names the entry that reached the
            // wrong screen.
            assertEquals((String) s[0], s[1], host.current().getClass());
        }
        // SEARCH, the last row, leaves a prompt offering "Not now" on screen, and it is dismissed
        // before the drawer is used again.
        host.tap("Not now");
        // The English configuration has no Podcasts entry; podcastsEntryInFrench covers the French
        // one.
        assertNull(host.find("PODCASTS"));
        pick("Tickets");
        assertEquals(string(R.string.path_buy_tickets_url), lastWebPage());
        pick("Contact us");
        assertEquals(string(R.string.home_contact_url), lastWebPage());
        // Language opens onboarding again; its close button returns to the home screen, which
        // still has the drawer for the next pick.
        pick("Language");
        assertTrue(host.current() instanceof OnboardingActivity);
        host.tap("closeButton");
        assertTrue(host.current() instanceof WelcomeActivity);
        pick("facebook");
        assertEquals(string(R.string.facebook_url), lastWebPage());
    }

    @Test
    public void versionRowCopiesTheInstallationId() {
        onboarded();
        // The version row shows the app version and the installation id on two lines, so the tap
        // target is built the same way, and the id read here is what the clipboard must hold.
        String id = Batch.User.getInstallationID();
        host.tap("Version: " + AppInfo.INSTANCE.getVersion(host.app()) + "\n" + id);
        ClipboardManager clipboard = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying does not navigate: the home screen stays in front.
        assertTrue(host.current() instanceof WelcomeActivity);
    }

    /** Podcasts is a French entry only. */
    @Test
    @Config(qualifiers = "fr")
    public void podcastsEntryInFrench() {
        onboarded();
        // The label comes from the French resource and is upper-cased to match the capitalised
        // entries; Locale.ROOT keeps the upper-casing independent of the default locale.
        pick(string(R.string.menu_group_podcast).toUpperCase(Locale.ROOT));
        assertTrue(host.current() instanceof PodcastActivity);
    }

    /**
     * The mini player shows on the screens below the player once something plays, opens the
     * player when tapped; a detail screen's up arrow goes back.
     */
    @Test
    public void miniPlayerShowsWhilePlayingAndOpensThePlayer() {
        onboarded();
        pick("VISIT");
        host.tap("The Castle Apartments");
        // Nothing has played yet, so the tour's screen has no mini player.
        assertNull(host.find("mini_controller"));
        host.tap("Grand Staircase");
        // Starts playback; the prompt that follows is dismissed, and one second of idling lets
        // playback begin before leaving the player.
        host.tap("Play");
        host.tap("Not now");
        host.idle(1000);
        host.back();
        // Back on the screen below the player, the mini player now shows the playing station's
        // title.
        assertNotNull(host.find("mini_controller"));
        assertEquals("Grand Staircase", text(id("title")));
        host.tap("mini_controller");
        assertTrue(host.current() instanceof PlayerActivity);
        // Two back presses must end on the tour's detail screen, whose up arrow is then found by
        // its standard content description rather than a view id.
        host.back();
        host.back();
        assertTrue(host.current() instanceof PathDetailActivity);
        host.tap(host.current().getString(R.string.abc_action_bar_up_description));
        assertTrue(host.current() instanceof PathActivity);
        // Playback continues after going up, so the mini player is still shown on the list of
        // tours.
        assertNotNull(host.find("mini_controller"));
    }

    /**
     * Location allowed: the map asks for the position, then for background location, and with
     * both granted it watches the places' geofences (entering one notifies).
     */
    @Test
    public void locationAllowedThenBackgroundAllowed() {
        onboarded();
        pick("SEARCH");
        // Accepting the app's explanation sends the system request for the position, and that
        // request is granted here.
        host.tap("Allow");
        host.answerPermissions(true);
        Intent background = lastOutside();
        // With the position granted, the next outside intent is a second request; the exact list
        // comparison requires it to name background location alone.
        assertEquals(List.of(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                List.of(background.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        host.answerPermissions(true);
        // A fresh fix with 5 m accuracy at coordinates that the final assertion expects to lie
        // inside the Orangery's geofence.
        android.location.Location at = new android.location.Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(48.8037);
        at.setLongitude(2.119);
        at.setAccuracy(5);
        at.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(at);
        // the geofence's loitering delay passes on the app's clock
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        // A short idle after the clock jump lets the main thread post the notification.
        host.idle(500);
        android.app.NotificationManager nm = (android.app.NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is read, and its title must name the place that was entered.
        assertEquals("You are at the Orangery",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    /**
     * Location refused: the map says the position is unknown and asks nothing more; the
     * explanation isn't shown again in the same launch.
     */
    @Test
    public void locationRefusedShowsThePositionUnknownOncePerLaunch() {
        onboarded();
        pick("SEARCH");
        host.tap("Allow");
        // Refusing the position makes the map show the unknown-position message.
        host.answerPermissions(false);
        assertNotNull(host.find(string(R.string.access_unknown_position)));
        // None of the recorded outside intents is a permission request that names background
        // location, so a refusal stops the chain there.
        assertTrue(host.outsideIntents().stream().noneMatch(i -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())
                && List.of(i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)));
        // Leaving the map and coming back within the same launch must not show the explanation's
        // allow button again.
        pick("WELCOME");
        pick("SEARCH");
        assertNull(host.find("allowButton"));
    }
}
