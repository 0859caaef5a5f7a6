/*
 * Drives the app through its map screens with taps, search and a simulated location, then checks
 * marker icons, the marker information card, map annotations, the offline map data path and the
 * geofence notification. Two helpers read the current screen: markers turns each point
 * annotation's icon image into its file name, and cardShown reports whether the card is visible.
 * Each test starts from onboarded() and checks whatever activity host.current() returns after each
 * step, so the order of taps is part of what is tested.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import app.storage.Analytics;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.phone.GroupDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.POIMapActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.RouteMapActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ResourceOptionsManager;
import com.mapbox.maps.plugin.annotation.AnnotationPluginKt;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import host.HostLocation;
import host.HostTouch;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import server.ContentServer;

/** The group, place and route maps, the offline map copy and the geofence notification. */
public class MapTest extends JobTest {

    private List<String> markers() {
        // Keeps the part after the last slash of each icon image, so a path ending in
        // marker-1-on.png compares as marker-1-on.png. An icon with no slash gives lastIndexOf -1,
        // then index 0, and is kept whole. The tests read list index 2 as the marker that
        // tapMarker(host, 2) selects.
        return HostTouch.markers(host).stream().map(PointAnnotation::getIconImage).map(i -> i.substring(i.lastIndexOf('/') + 1))
                .collect(Collectors.toList());
    }

    private boolean cardShown() {
        // Looks the card up on the current activity at each call, so it follows screen changes.
        // isShown is false when the card or any ancestor is not visible.
        return host.current().findViewById(R.id.layout_marker_information).isShown();
    }

    @Test
    public void aGroupMapFromSearchShowsItsPlacesAndACardOpensTheStation() {
        onboarded();
        pick("SEARCH");
        host.tap("Not now");
        host.menu("search");
        host.type("search_src_text", "royal");
        // The pause lets the results for "royal" appear before the row is tapped.
        host.idle(500);
        host.tap("Royal Apartments");
        assertTrue(host.current() instanceof GroupDetailActivity);
        assertEquals("Royal Apartments", text(R.id.title));
        assertEquals("The state rooms of the first floor.", text(R.id.description));
        // All three places start unselected.
        assertEquals(List.of("marker-1-off.png", "marker-1-off.png", "marker-1-off.png"), markers());
        // Selecting the third marker switches only that icon to the on state and fills the card
        // with that station's texts.
        HostTouch.tapMarker(host, 2);
        assertEquals(List.of("marker-1-off.png", "marker-1-off.png", "marker-1-on.png"), markers());
        assertEquals(List.of("3 Royal Chapel", "Rooms"), Views.texts(host.find("layout_marker_information")));
        HostTouch.tapMarker(host, 2);
        assertEquals("a second tap deselects", List.of("marker-1-off.png", "marker-1-off.png", "marker-1-off.png"), markers());
        assertFalse(cardShown());
        // Selected again so the card is back on screen and can be tapped to open the station.
        HostTouch.tapMarker(host, 2);
        host.tap("layout_marker_information");
        assertTrue(host.current() instanceof StationDetailActivity);
        // Both screens are left before the check, which needs at least one body sent to the
        // content server to contain the "group" key.
        host.back();
        host.back();
        assertTrue(ContentServer.posts().stream().anyMatch(p -> p.contains("\"group\"")));
    }

    @Test
    public void thePlaceMapCardTogglesAndOpensThePlace() {
        onboarded();
        host.tap("Start the visit");
        host.tap("Little Explorers");
        // Tapping the first marker on the detail's map opens the place map.
        HostTouch.tapMarker(host, 0);
        assertTrue(host.current() instanceof POIMapActivity);
        assertEquals(List.of("marker-1-off.png"), markers());
        // The place map's single marker starts unselected with the card hidden. The first tap
        // selects it, the next hides the card again, and a third brings it back before the card is
        // tapped.
        assertFalse(cardShown());
        HostTouch.tapMarker(host, 0);
        assertTrue(cardShown());
        assertEquals(List.of("marker-1-on.png"), markers());
        HostTouch.tapMarker(host, 0);
        assertFalse(cardShown());
        HostTouch.tapMarker(host, 0);
        host.tap("layout_marker_information");
        assertTrue(host.current() instanceof StationDetailActivity);
    }

    @Test
    public void theRouteMapShowsItsStarterAndItsLineAndAMarkerTapShowsTheCard() {
        onboarded();
        host.tap("Start the visit");
        host.tap("The Castle Apartments");
        // Marker 1 on the route detail's map opens the route map.
        HostTouch.tapMarker(host, 1);
        assertTrue(host.current() instanceof RouteMapActivity);
        assertEquals("in itinerary mode only the starter", List.of("marker-1-on.png"), markers());
        // The route line counts as drawn only if some PolylineAnnotationManager holds at least one
        // annotation. Managers of other kinds, and empty ones, are ignored.
        assertTrue(AnnotationPluginKt.getAnnotations((MapView) host.find("map")).getAnnotationManagers().stream()
                .anyMatch(m -> m instanceof PolylineAnnotationManager && !m.getAnnotations().isEmpty()));
        assertFalse(cardShown());
        // Unlike on the place map, tapping the already selected starter keeps it selected and
        // shows its card.
        HostTouch.tapMarker(host, 0);
        assertEquals("the tapped starter stays selected", List.of("marker-1-on.png"), markers());
        assertEquals(List.of("1 Grand Staircase", "Rooms"), Views.texts(host.find("layout_marker_information")));
    }

    @Test
    public void theBundledOfflineMapIsCopiedAndUsed() {
        onboarded();
        File copy = new File(host.app().getFilesDir(), "mapbox");
        // The expected path is built from the copy folder, for example filesDir/mapbox/map_data.
        String dataPath = copy.getPath() + "/map_data";
        // Waits until the default Mapbox resource options point at that path, then checks that the
        // copy includes README.txt.
        idleUntil(() -> dataPath.equals(
                ResourceOptionsManager.getDefault(host.app()).getResourceOptions().getDataPath()));
        assertTrue(new File(copy, "README.txt").exists());
        assertEquals(dataPath,
                ResourceOptionsManager.getDefault(host.app()).getResourceOptions().getDataPath());
    }

    @Test
    public void withLocationAllowedBeforeTheMapAGeofenceNotifiesAndItsTapOpensTheRoute() {
        onboarded();
        // Permissions are granted before pick opens the next screen, because the test needs
        // location allowed before the map.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        pick("SEARCH");
        // The test expects the notification below to follow from this position. The idle gives it
        // time to be posted, and the first posted notification is the one checked.
        HostLocation.at(host, 48.806, 2.116);
        HostLocation.stay(host, 1);
        host.idle(500);
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Welcome to the gardens", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("GeoFencing", n.getChannelId());
        assertTrue("the user is flagged near the site", Analytics.isOnSite(host.app()));
        // Tapping the notification should open the detail of the route titled Garden Walk.
        host.tapNotification();
        assertTrue(host.current() instanceof PathDetailActivity);
        assertEquals("Garden Walk", text(R.id.title));
    }
}
