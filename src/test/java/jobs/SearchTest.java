/*
 * Tests drive the site map, its category filter and the text search through the shared host. They
 * check which screen is current, which markers the map shows and what the content server received.
 * Most tests start from map(), which onboards, opens the map from the drawer and declines the
 * location explanation. The nearby-distance test instead grants location first and calls openMap()
 * itself. Markers are compared by icon file name, so an expected "-off" or "-on" suffix also
 * checks whether that marker is selected. search() waits out the query debounce before any result
 * is read.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Gravity;
import android.widget.Checkable;
import androidx.drawerlayout.widget.DrawerLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.phone.FilterActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.GroupDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.POIActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchAllResultsActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SearchDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.StyleObjectInfo;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import host.HostLocation;
import host.HostTouch;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import server.ContentServer;
import org.robolectric.annotation.Config;

/** The site map, its category filter, the text search and its results. */
public class SearchTest extends JobTest {

    /** The site map from the drawer, the location explanation put off. */
    private void map() {
        onboarded();
        openMap();
        // Declining the explanation leaves the map current, and the next line checks this before
        // any test acts on it.
        host.tap("Not now");
        assertTrue(host.current() instanceof SearchDrawerActivity);
    }

    /**
     * Only the drawer pick, for the test that grants location beforehand and so never sees the
     * "Not now" question map() answers.
     */
    private void openMap() {
        pick("SEARCH");
    }

    /** The marker pictures on the map (one per place, named after its category). */
    private List<String> markers() {
        // Each icon path keeps only what follows its last slash, so ".../marker-8-off.png" yields
        // "marker-8-off.png". A path with no slash stays whole, since lastIndexOf gives -1 and
        // substring(0) is the full string.
        return HostTouch.markers(host).stream().map(PointAnnotation::getIconImage).map(i -> i.substring(i.lastIndexOf('/') + 1))
                .collect(Collectors.toList());
    }

    /** The text search from the map's menu, with a query typed and its debounce passed. */
    private void search(String query) {
        host.menu("search");
        assertTrue(host.current() instanceof SearchActivity);
        host.type("search_src_text", query);
        // The half-second idle lets the search field's debounce pass and the results lay out
        // before callers read the screen.
        host.idle(500);
    }

    @Test
    public void theMapSwitchesZonesAndAMarkerCardOpensItsPlace() {
        map();
        assertEquals("Outside", text(R.id.fake_spinner_title));
        assertEquals(List.of("marker-8-off.png"), markers());
        MapboxMap map = ((MapView) host.find("map")).getMapboxMap();
        // With a single place shown, the camera stands at zoom 14, and the next lines check the
        // markers are drawn at that zoom.
        assertEquals("its one place close up", 14.0, map.getCameraState().getZoom(), 0);
        List<StyleObjectInfo> layers = map.getStyle().getStyleLayers();
        // The last listed style layer is taken as the markers' layer. Its minzoom and maxzoom must
        // bracket 14, or the markers would exist as annotations yet not be drawn.
        Map<String, Object> markerLayer = map.getStyle().getStyleLayerProperties(layers.get(layers.size() - 1).getId());
        assertTrue("the markers show at that zoom", (Double) markerLayer.get("minzoom") <= 14.0
                && 14.0 <= (Double) markerLayer.get("maxzoom"));
        assertTrue(host.find("layout_tuto").isShown());
        // Tapping the zone title removes the tutorial from the view tree entirely, so find returns
        // null rather than a hidden view.
        host.tap("fake_spinner_title");
        assertNull("the tutorial goes", host.find("layout_tuto"));
        host.tap("First floor");
        assertEquals(List.of("marker-29-off.png", "marker-1-off.png"), markers());

        // Index 1 is the second marker. Its card opens and only its icon turns from -off to -on,
        // while the first marker stays off.
        HostTouch.tapMarker(host, 1);
        assertEquals("Queen's Bedchamber", text(R.id.marker_title));
        assertEquals(List.of("marker-29-off.png", "marker-1-on.png"), markers());
        // The card, not the marker, opens the place screen.
        host.tap("layout_marker_information");
        assertTrue(host.current() instanceof POIActivity);
    }

    @Test
    public void theFilterAppliesItsCategoriesAndResetRestoresTheDefaults() {
        map();
        host.menu("filter");
        assertTrue(host.current() instanceof FilterActivity);
        // Unticking Information removes the outside zone's only marker, so the applied map shows
        // none.
        host.tap("Information");
        host.tap("apply_filter");
        assertTrue(host.current() instanceof SearchDrawerActivity);
        assertEquals(List.of(), markers());
        host.menu("filter");
        // Reset brings back the default categories before apply, so the single outside marker
        // returns.
        host.menu("reset");
        host.tap("apply_filter");
        assertEquals(List.of("marker-8-off.png"), markers());
    }

    @Test
    public void theFilterLeftWithBackKeepsTheAppliedCategoriesWhenOpenedAgain() {
        map();
        host.tap("fake_spinner_title");
        // The gardens zone holds enough places that display_all gives five markers to count.
        host.tap("THE GARDENS");
        host.menu("filter");
        host.tap("display_all");
        host.tap("apply_filter");
        assertEquals(5, markers().size());
        host.menu("filter");
        // Back leaves the filter without changing what was applied. When reopened, Information is
        // still ticked and applying again gives the same five markers.
        host.back();
        host.menu("filter");
        assertTrue("Information is ticked", ((Checkable) host.find("Information")).isChecked());
        host.tap("apply_filter");
        assertEquals(5, markers().size());
    }

    @Test
    public void aQueryFindsStationsRoutesAndGroupsAndEachOpensItsScreen() {
        map();
        search("the");
        // Views.texts lists section headers and rows together in layout order. containsAll ignores
        // that order and only needs every name present.
        List<String> shown = Views.texts(host.current().findViewById(R.id.container));
        assertTrue(shown.toString(), shown.containsAll(List.of("Tours", "The Castle Apartments", "Places",
                "Basin of the Seasons", "Groups", "Treasures of the Palace")));
        host.tap("Basin of the Seasons");
        assertTrue(host.current() instanceof StationDetailActivity);
        // Back returns to the same result list each time, so the next row can be tapped from it.
        host.back();
        host.tap("The Castle Apartments");
        assertTrue(host.current() instanceof PathDetailActivity);
        host.back();
        host.tap("Treasures of the Palace");
        assertTrue(host.current() instanceof GroupDetailActivity);
        // The search post reaches the server asynchronously, so the test waits for one naming
        // ContentSearch with the quoted query. The assertion repeats the check so the test fails
        // if the wait ended without it.
        idleUntil(() -> ContentServer.posts().stream().anyMatch(p -> p.contains("ContentSearch") && p.contains("\"the\"")));
        assertTrue(ContentServer.posts().stream().anyMatch(p -> p.contains("ContentSearch") && p.contains("\"the\"")));
    }

    @Test
    public void aSectionOpensAllItsResultsAndAPlaceThereReturnsToTheMap() {
        map();
        search("palace");
        // Nearby is a section heading that opens the section's full result list.
        host.tap("Nearby");
        assertTrue(host.current() instanceof SearchAllResultsActivity);
        // A place picked from the full list goes back to the map, not to a place screen, and the
        // map shows that place's marker.
        host.tap("Palace information desk");
        assertTrue(host.current() instanceof SearchDrawerActivity);
        assertEquals(List.of("marker-8-off.png"), markers());
    }

    @Test
    public void anUnnumberedPlaceReturnsToTheMapAndTheTrimmedQueryIsKept() {
        map();
        search("to");
        // A two-letter query shows no results, so the toilets row is absent.
        assertNull("under three letters nothing is searched", host.find("Garden toilets"));
        // The spaced query is trimmed and its inner spaces collapsed: "  garden   toilets " is
        // kept as "garden toilets", which the field shows again when the search is reopened.
        host.type("search_src_text", "  garden   toilets ");
        host.idle(500);
        host.tap("Garden toilets");
        assertTrue(host.current() instanceof SearchDrawerActivity);
        // Picking the unnumbered place switches the map to its zone and shows only its marker.
        assertEquals("The Gardens", text(R.id.fake_spinner_title));
        assertEquals(List.of("marker-28-off.png"), markers());
        host.menu("search");
        assertEquals("garden toilets", text(R.id.search_src_text));
    }

    @Test
    public void myLocationAsksForThePositionThenFliesToIt() {
        map();
        host.tap("my_location");
        // The opt-in button text comes from the app's strings; tapping it leads to the system
        // permission prompt, answered yes.
        host.tap(string(R.string.optin_geoloc_now));
        host.answerPermissions(true);
        // Once a fix at these coordinates arrives, the camera centre must match it to within 1e-6
        // degrees on each axis.
        HostLocation.at(host, 48.8049, 2.1204);
        Point centre = ((MapView) host.find("map")).getMapboxMap().getCameraState().getCenter();
        assertEquals(2.1204, centre.longitude(), 1e-6);
        assertEquals(48.8049, centre.latitude(), 1e-6);
    }

    @Test
    public void locatedTheNearbyPlacesShowTheirDistanceClosestFirst() {
        onboarded();
        // Permission is granted and the position set before the map opens, so no location question
        // appears on the way in.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HostLocation.at(host, 48.8040, 2.1220);
        openMap();
        search("information");
        List<String> shown = Views.texts(host.current().findViewById(R.id.container));
        // The nearby rows carry their distances as formatted text, here 77m and 1.41km.
        assertTrue(shown.toString(), shown.containsAll(List.of("77m", "1.41km")));
        // The closer desk is listed above the farther information point.
        assertTrue(shown.indexOf("Palace information desk") < shown.indexOf("Park information point"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void theTabletPicksZonesAndCategoriesInItsSidePanel() {
        map();
        // The wide-screen qualifiers select the tablet map screen, a different class from the
        // phone one with the same simple name, hence the full name.
        assertTrue(host.current() instanceof com.ixnevel.chateaudeversaille.activity.activities.tablet.SearchDrawerActivity);
        assertEquals(List.of("marker-8-off.png"), markers());
        // On the tablet, zones and categories are tapped directly in the side panel. Choosing
        // Lifts narrows the two first-floor markers to one.
        host.tap("First floor");
        assertEquals(List.of("marker-29-off.png", "marker-1-off.png"), markers());
        host.tap("Lifts");
        assertEquals(List.of("marker-1-off.png"), markers());
    }

    @Test
    public void backClosesTheSearchAfterItsRevealAndTheMapIsCurrentAgain() {
        map();
        host.menu("search");
        assertTrue(host.current() instanceof SearchActivity);
        // One back after the search opens closes it and makes the map current again.
        host.back();
        assertTrue(host.current() instanceof SearchDrawerActivity);
    }
}
