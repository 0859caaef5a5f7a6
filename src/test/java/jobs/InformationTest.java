/*
 * Tests the information section opened from the drawer: the hours list with its expandable rows
 * and date picker, the access and advice detail screens with their outside links, shares and posts
 * to the content server, and the tablet layout with the list and the detail side by side. The
 * helpers climb from a text to the list item that contains it, count the expanded sections that
 * are shown, and read the texts of the view pager page currently scrolled into view. HostNetwork,
 * HostLocation and HostTouch set the network state, the device position and map marker taps.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.phone.AccessDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.AdviceDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.InformationActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import host.HostLocation;
import host.HostNetwork;
import host.HostTouch;
import org.junit.Test;
import org.robolectric.annotation.Config;
import server.ContentServer;

/** Information: opening hours with the calendar, access, advice, and the tablet's two panes. */
public class InformationTest extends JobTest {

    private void information() {
        onboarded();
        pick("INFORMATION");
    }

    /** The row of the hours list that shows the place. */
    private View row(String place) {
        View v = host.find(place);
        // Climbs until the parent is the RecyclerView, so the result is the whole list item that
        // holds the place's text; the place must be shown inside the list.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private boolean expanded(String place) {
        // isShown is true only when the section and all its ancestors are visible, so a collapsed
        // row counts as not expanded.
        return row(place).findViewById(R.id.expanded_view).isShown();
    }

    private int expandedRows() {
        RecyclerView list = host.current().findViewById(R.id.recycler_view);
        int n = 0;
        // Only the items currently laid out are counted, not the whole adapter; items without an
        // expanded section, such as headers, count as zero.
        for (int i = 0; i < list.getChildCount(); i++) {
            View more = list.getChildAt(i).findViewById(R.id.expanded_view);
            n += more != null && more.isShown() ? 1 : 0;
        }
        return n;
    }

    private List<String> hours() {
        return Views.texts(host.current().findViewById(R.id.recycler_view));
    }

    /** The texts of the shown pane of the tablet's current tab. */
    private List<String> pane(int id) {
        androidx.viewpager.widget.ViewPager pager = host.current().findViewById(R.id.view_pager);
        // The page whose left edge equals the pager's scroll offset is the one on screen; if no
        // shown pane matches, an empty list is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pane = pager.getChildAt(i).findViewById(id);
            if (pane != null && pane.isShown() && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return Views.texts(pane);
            }
        }
        return List.of();
    }

    @Test
    public void hoursShowEachPlaceATapExpandsOneRowAndTheHeaderOpensTheHoursAlert() {
        information();
        assertTrue(host.current() instanceof InformationActivity);
        List<String> shown = hours();
        assertTrue(shown.toString(), shown.contains("Palace") && shown.contains("9:00 am – 6:30 pm")
                && shown.contains("Gardens") && shown.contains("8:00 am – 8:30 pm"));
        // Expanding Palace shows its busy level and last admission; then tapping Gardens expands
        // it and collapses Palace, so only one row is open at a time.
        host.tap("Palace");
        assertTrue(Views.texts(row("Palace")).containsAll(List.of("Very busy", "Last admission 6:00 pm")));
        host.tap("Gardens");
        assertTrue(expanded("Gardens"));
        assertEquals(1, expandedRows());
        // The list header opens a web page about the opening hours.
        host.tap("Information about the opening hours");
        assertEquals("https://www.example.org/estate/chapel", lastOutside().getDataString());
    }

    @Test
    public void anHoursCardOfTheHomeScreenOpensTheHoursWithItsPlaceExpanded() {
        onboarded();
        // A home hours card opens the list with that place already expanded and no other row open.
        host.tap("Gardens");
        assertTrue(host.current() instanceof InformationActivity);
        assertTrue(Views.texts(row("Gardens")).containsAll(List.of("Last admission 8:00 pm", "Musical fountains show")));
        assertEquals(1, expandedRows());
    }

    @Test
    public void theCalendarShowsTheHoursOfThePickedDay() {
        information();
        host.tap("Choose a date");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        // Picks a day of the current month in Paris time other than today: the 12th, or the 13th
        // when today is the 12th, so the tap always changes the selected day.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 12 ? 13 : 12);
        host.tap(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // The request log has entries of the form "GET path status", with the day formatted as
        // yyyy-MM-dd in the same time zone.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        iso.setTimeZone(day.getTimeZone());
        assertTrue(ContentServer.requests().contains("GET api/schedules/" + iso.format(day.getTime()) + " 200"));
        SimpleDateFormat title = new SimpleDateFormat("EEEE d MMMM", Locale.ENGLISH);
        title.setTimeZone(day.getTimeZone());
        // The first text of the list is the picked day's title: the English weekday, the day
        // number and the month name.
        assertEquals(title.format(day.getTime()), hours().get(0));
    }

    @Test
    public void withoutTheServerTheHoursFallBackAndReloadWhenTheNetworkReturns() {
        // With schedules failing, the list still shows the places from the fallback.
        ContentServer.failPath("api/schedules");
        information();
        assertTrue(hours().contains("Palace"));
        ContentServer.clearFailures();
        // Clearing the request log makes the later check see only requests made after the network
        // returns.
        ContentServer.clearRequests();
        // Switching the network back on must reload the hours without any user action.
        HostNetwork.set(host, true);
        idleUntil(() -> hours().contains("8:00 am – 8:30 pm"));
        assertTrue(ContentServer.requests().toString(), ContentServer.requests().stream().anyMatch(r -> r.startsWith("GET api/schedules/") && r.endsWith(" 200")));
        assertTrue(hours().contains("8:00 am – 8:30 pm"));
    }

    @Test
    public void anAccessShowsItsDescriptionLinksAndDirectionsFromHere() throws Exception {
        information();
        host.tap("Getting there");
        host.tap("By train");
        assertTrue(host.current() instanceof AccessDetailActivity);
        assertTrue(Views.texts(host.current().getWindow().getDecorView())
                .contains("Trains leave every quarter of an hour; the castle is a ten-minute walk from the station."));
        host.tap("Train timetable");
        assertEquals("https://www.example.org/transport/trains", lastOutside().getDataString());
        // Location is granted, an activity for the maps component is registered so it resolves,
        // and the device is placed at known coordinates.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(host.app().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        HostLocation.at(host, 48.80123, 2.12987);
        host.tap("via_city_mapper");
        // Both directions links must start from the device's coordinates as origin.
        assertTrue(lastOutside().getDataString(), lastOutside().getDataString().startsWith("https://citymapper.com/directions?startcoord=48.80123,2.12987&endcoord="));
        host.tap("via_maps");
        assertTrue(lastOutside().getDataString(), lastOutside().getDataString().startsWith("https://maps.google.com/maps?saddr=48.80123,2.12987&daddr="));
        // Waits up to 3 s for a post, which must mention accesses.
        assertTrue(ContentServer.awaitPosts(1, 3000));
        assertTrue(ContentServer.posts().toString(), ContentServer.posts().toString().contains("accesses"));
    }

    @Test
    public void anAccessMapMarkersCardOpensItsPlace() {
        information();
        host.tap("Getting there");
        host.tap("By train");
        // Taps the first marker on the access map, then the marker's information card, which opens
        // the place's screen.
        HostTouch.tapMarker(host, 0);
        host.tap("layout_marker_information");
        assertTrue(host.current() instanceof StationDetailActivity);
    }

    @Test
    public void aPieceOfAdviceShowsItsAnswerAndLinkAndShares() throws Exception {
        information();
        host.tap("Visit advice");
        host.tap("Can wheelchairs reach the first floor?");
        assertTrue(host.current() instanceof AdviceDetailActivity);
        assertEquals("A lift is available at entrance A.", text(R.id.description));
        host.tap("Accessible visit");
        assertEquals("https://www.example.org/estate/accessibility", lastOutside().getDataString());
        // Sharing goes through a chooser, and the share is followed by a post that mentions faq.
        host.menu("share");
        Intent chooser = lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(ContentServer.awaitPosts(1, 3000));
        assertTrue(ContentServer.posts().toString(), ContentServer.posts().toString().contains("faq"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletsShowTheListAndTheDetailSideBySide() {
        information();
        assertTrue(host.current() instanceof com.ixnevel.chateaudeversaille.activity.activities.tablet.InformationActivity);
        host.tap("Getting there");
        // Picking a tab or an item fills the second pane with its detail, next to the list in the
        // first pane.
        assertTrue(pane(R.id.second_container).contains("By train"));
        host.tap("By car");
        assertTrue(pane(R.id.second_container).contains("Parking at the main gate"));
        host.tap("Visit advice");
        host.tap("Can wheelchairs reach the first floor?");
        host.tap("Accessible visit");
        assertEquals("https://www.example.org/estate/accessibility", lastOutside().getDataString());
        // Picking another question replaces the detail, so the previous answer's link is no longer
        // shown.
        host.tap("Are pushchairs allowed?");
        assertTrue(pane(R.id.first_container).contains("Are pushchairs allowed?"));
        assertTrue(pane(R.id.second_container).contains("Yes, except in the chapel."));
        assertFalse(pane(R.id.second_container).contains("Accessible visit"));
    }
}
