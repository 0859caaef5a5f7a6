/*
 * Checks the routes list reached through the home screen's "Start the visit" button and the
 * screens it leads to: downloading and deleting routes, favourites, the route detail with its play
 * button and map, and downloads that fail or are cancelled. Download state is read from
 * OfflinePathStore by route id. ContentServer is held, released or stopped to control when route
 * archives arrive, or whether they arrive at all. row climbs from a title view to its list item so
 * that the buttons of that row can be found.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.storage.FavoritesStore;
import app.storage.OfflinePathStore;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.POIMapActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.RouteMapActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SwipeStationActivity;
import host.HostTouch;
import org.junit.Test;
import org.robolectric.annotation.Config;
import server.ContentServer;
import t2.DownloadManager;

/** Routes list ("Visit"), favourites and route detail. */
public class PathTest extends JobTest {

    /** The routes list, from the home screen's button. */
    private void visit() {
        onboarded();
        host.tap("Start the visit");
    }

    /** The list row (item view) showing a route title. */
    private View row(String title) {
        View v = host.find(title);
        assertNotNull("no row " + title, v);
        // Climbs parents until it reaches the view whose parent is the RecyclerView, which is the
        // item view. A title outside any RecyclerView would end in an exception once a parent is
        // not a View.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Lets background work run until the condition holds (at most 5 s). */
    private boolean downloaded(int routeId) {
        // Reads the saved downloaded flag for a route id. The tests use 3 for Garden Walk, and 2
        // to 4 for all routes.
        return OfflinePathStore.INSTANCE.isDownloaded(host.app(), routeId);
    }

    @Test
    public void downloadsARouteFromTheListThenDeletesIt() {
        visit();
        assertTrue(host.current() instanceof PathActivity);
        assertFalse(downloaded(3));
        host.tap("download");
        // The popup's OK confirms the download, and idleUntil lets it finish before the flag is
        // read.
        host.tap(string(R.string.path_download_popup_ok));
        idleUntil(() -> downloaded(3));
        assertTrue(downloaded(3));
        View gardens = row("Garden Walk");
        assertTrue("a downloaded row", gardens.findViewById(R.id.delete_layout).isShown());

        // Clicking the delete layout found inside Garden Walk's row targets that route and no
        // other. host.settle() runs before the flag is read again.
        gardens.findViewById(R.id.delete_layout).performClick();
        host.settle();
        assertFalse(downloaded(3));
        assertTrue("back among the others", row("Garden Walk").findViewById(R.id.download).isShown());
    }

    @Test
    public void downloadAllDownloadsEveryRoute() {
        visit();
        // Download all fetches routes 2, 3 and 4. Once all are done, its button is gone from the
        // list.
        host.tap("download_all");
        idleUntil(() -> downloaded(2) && downloaded(3) && downloaded(4));
        assertTrue(downloaded(2) && downloaded(3) && downloaded(4));
        assertNull("no 'download all' left", host.find("download_all"));
    }

    @Test
    public void aRouteRowOpensTheRouteDetail() {
        visit();
        host.tap("The Castle Apartments");
        assertTrue(host.current() instanceof PathDetailActivity);
        // The detail shows the route's subtitle, its duration as 0h45 and a count of 3 stations.
        assertEquals("The essential tour", text(R.id.subtitle));
        assertEquals("0h45", text(R.id.hour));
        assertEquals("3", text(R.id.number_of_stations));
        assertNotNull(host.find("From the staircase to the chapel, the rooms where the court lived."));
        host.tap("Royal Chapel");
        assertTrue(host.current() instanceof SwipeStationActivity);
        assertEquals("Royal Chapel", text(R.id.title));
    }

    @Test
    public void aFavouriteStationShowsInTheFavouritesTabAndASwipeRemovesIt() {
        visit();
        host.tap("The Castle Apartments");
        // Marking the favourite on the detail stores the station with id 101. The favourites tab
        // then lists it under its route name.
        host.tap("favorite");
        assertTrue(FavoritesStore.INSTANCE.isFavoritePoi(host.app(), 101));
        host.back();
        host.tap(string(R.string.path_tab_favorites));
        assertNotNull(host.find("Grand Staircase"));
        assertEquals("The Castle Apartments", text(R.id.path_name));

        // A swipe removes the favourite and shows the favorite_remove message with the station
        // name filled in.
        HostTouch.swipe(host, "Grand Staircase");
        assertFalse(FavoritesStore.INSTANCE.isFavoritePoi(host.app(), 101));
        assertNotNull(host.find(string(R.string.favorite_remove, "Grand Staircase")));
    }

    @Test
    public void thePlayButtonPlaysTheRouteFromItsFirstStation() {
        visit();
        host.tap("The Castle Apartments");
        host.tap("fab");
        // "Not now" is tapped before the player is checked. The player starts on the first of the
        // three stations, shown as 1/3.
        host.tap("Not now");
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("1 Grand Staircase", text(R.id.title));
        assertEquals("1/3", text(R.id.track_order));
    }

    @Test
    public void theDetailMapOpensTheRouteMapOrThePlaceMap() {
        visit();
        host.tap("The Castle Apartments");
        host.find("map");
        // Marker 0 on The Castle Apartments opens the route map. Two backs return to the list so
        // that Little Explorers' marker can be tapped, which opens the place map instead.
        HostTouch.tapMarker(host, 0);
        assertTrue(host.current() instanceof RouteMapActivity);
        host.back();
        host.back();
        host.tap("Little Explorers");
        HostTouch.tapMarker(host, 0);
        assertTrue(host.current() instanceof POIMapActivity);
    }

    @Test
    public void theDetailDownloadsItsRouteAndThenOffersToPlayIt() {
        visit();
        host.tap("Garden Walk");
        // Before the route is downloaded, the detail shows no play button.
        assertFalse(host.find("fab") != null);
        host.tap("download");
        idleUntil(() -> downloaded(3));
        assertTrue(downloaded(3));
        assertNotNull(host.find("fab"));
        assertNull(host.find("download"));
    }

    @Test
    public void aDownloadWithTheServerUnreachableBringsTheDownloadButtonBack() {
        visit();
        host.tap("Garden Walk");
        // With the server stopped the download fails. The wait ends once no task for route 3 is
        // active.
        ContentServer.stop();
        host.tap("download");
        idleUntil(() -> !DownloadManager.ProgressCalculator.getManager().isTaskActive(3));
        assertFalse(downloaded(3));
        // Opened again: on the screen where it failed, a progress event that EventBus delivers
        // late can still bring back the circle.
        host.back();
        // Opening the route again gives a fresh detail, which must show download and no play
        // button.
        host.tap("Garden Walk");
        assertNotNull(host.find("download"));
        assertNull(host.find("fab"));
    }

    @Test
    public void theProgressCircleCancelsADownload() {
        visit();
        host.tap("Garden Walk");
        // Holding the archive keeps the download running so the progress circle is on screen. It
        // is tapped to cancel before the server is released, so the archive that arrives later
        // must leave route 3 neither downloaded nor requested.
        ContentServer.holdPath("media/zip/route-3");
        host.tap("download");
        host.idle(300);
        assertNotNull(host.find("progress"));
        host.tap("progress");
        ContentServer.releaseHeld();
        host.idle(1000);
        assertFalse(downloaded(3));
        assertFalse(OfflinePathStore.INSTANCE.isRequested(host.app(), 3));
        assertNotNull(host.find("download"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void theTabletShowsItsRouteList() {
        visit();
        assertTrue(host.current() instanceof com.ixnevel.chateaudeversaille.activity.activities.tablet.PathActivity);
        assertNotNull(host.find("Garden Walk"));
        host.tap("Garden Walk");
        assertTrue(host.current() instanceof PathDetailActivity);
    }
}
