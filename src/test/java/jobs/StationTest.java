/*
 * Tests open stations and places from home or from a route and check their screens, the bonus each
 * link opens and the gallery's audio. They also check the statistics post sent when such a screen
 * is left. Outside links are read back from the last intent sent out of the app. Stats checks
 * clear the server's posts just before the action, then wait for the post to arrive.
 * homeWithGrandStaircase edits the served content before onboarding so home leads to station 101.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.ImageActivity;
import com.ixnevel.chateaudeversaille.activity.activities.YoutubeActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.AudioActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.POIActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.SwipeStationActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.TranscriptActivity;
import host.HostPager;
import java.util.List;
import org.junit.Test;
import org.robolectric.Shadows;
import server.ContentServer;

/** Station and place screens, a route's stations side by side, the image gallery. */
public class StationTest extends JobTest {

    /** The home screen, whose first "do not miss" place is the station with every bonus kind (101). */
    private void homeWithGrandStaircase() throws Exception {
        // The edit is set up before onboarding so the first sync already serves it: the first
        // home's first do-not-miss id becomes 101, and alerts are served unchanged.
        EditedContent.serve(info -> info.getAsJsonArray("app_homes").get(0).getAsJsonObject()
                .getAsJsonArray("point_of_interests").set(0, new JsonPrimitive(101)), alerts -> { });
        onboarded();
    }

    /** The last outside intent's web address, or its action when it opens no page. */
    private String lastOutsideTarget() {
        Intent last = lastOutside();
        // A view intent gives its page address. Others, such as a share chooser, give their
        // action, so both can be compared as plain strings.
        return Intent.ACTION_VIEW.equals(last.getAction()) ? last.getDataString() : last.getAction();
    }

    /** The text of the view shown on screen with that id (a pager's current page only). */
    private String shown(String idName) {
        // The cast throws if the id names a view that isn't a text view, which fails the test at
        // that point.
        return ((android.widget.TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void aStationFromTheHomeOpensEachBonusKind() throws Exception {
        homeWithGrandStaircase();
        host.tap("Grand Staircase");
        assertTrue(host.current() instanceof StationDetailActivity);
        // Station 101 shows as number 1.
        assertEquals("1", text(id("number")));
        host.tap("The architect's notes");
        // The mini controller appears only once the clip starts, so the test waits for it before
        // reading its title.
        idleUntil(() -> host.find("mini_controller") != null);
        assertEquals("plays here", "The architect's notes",
                ((android.widget.TextView) host.find("mini_controller").findViewById(id("title"))).getText().toString());
        assertEquals("a playing clip offers pause", PlaybackStateCompat.STATE_PLAYING, Playback.await(host, PlaybackStateCompat.STATE_PLAYING));
        // After the playing state is reached, a short idle lets the button redraw. It is then
        // checked by the resource its drawable was created from, the pause vector.
        host.idle(250);
        assertEquals(R.drawable.vector_controller_pause, Shadows.shadowOf(
                ((ImageView) host.find("mini_controller").findViewById(id("play_pause"))).getDrawable()).getCreatedFromResId());
        // A text bonus opens the transcript screen showing the full text.
        host.tap("Marble from three quarries");
        assertTrue(host.current() instanceof TranscriptActivity);
        assertNotNull(host.find("The red, white and grey stones came from three quarries, each chosen for the colour it gave the light."));
        host.back();
        host.tap("Climbing the staircase");
        assertTrue(host.current() instanceof YoutubeActivity);
        host.back();
        // A web bonus leaves the app with a view intent to its page.
        host.tap("The staircase online");
        assertEquals("https://www.example.org/estate/staircase", lastOutsideTarget());
        // The station lists the route it belongs to, and tapping it opens that route.
        host.tap("The Castle Apartments");
        assertTrue(host.current() instanceof PathDetailActivity);
    }

    @Test
    public void theGalleryPlaysTheAudioOfItsSecondImage() throws Exception {
        homeWithGrandStaircase();
        host.tap("Grand Staircase");
        // scrollTo brings the audio mark into view. The clickable gallery cell is taken as the
        // first child of that mark's grandparent.
        View row = host.scrollTo("has_audio");
        ((ViewGroup) row.getParent().getParent()).getChildAt(0).performClick();
        host.settle();
        assertTrue(host.current() instanceof AudioActivity);
        assertEquals("1/2", shown("order"));
        assertEquals("Archive of the Estate", shown("credit"));
        // Swiping forward moves from image 1/2 to 2/2, whose audio then starts.
        HostPager.swipe(host, "view_pager", true);
        assertEquals("2/2", shown("order"));
        assertEquals("The ceiling", shown("title"));
        // A position between 00:01 and 00:09 shows playback moved past zero. The assertion repeats
        // the wait's check so a timeout fails with the position read.
        idleUntil(() -> shown("current_position").matches("00:0[1-9]"));
        assertTrue("the audio plays: " + shown("current_position"), shown("current_position").matches("00:0[1-9]"));
    }

    @Test
    public void leavingAStationSendsItsStatsAndItsImageOpensFullScreen() throws Exception {
        onboarded();
        host.tap("Gallery of Lights");
        // The station's thumbnail opens the image full screen.
        host.tap("thumbnail");
        assertTrue(host.current() instanceof ImageActivity);
        host.back();
        host.tap("Candlelight concert in the Gallery");
        assertEquals("https://www.example.org/estate/concerts", lastOutsideTarget());
        // Posts are cleared just before leaving, so the first post afterwards is this station's,
        // typed station.
        ContentServer.clearPosts();
        host.back();
        assertTrue(ContentServer.awaitPosts(1, 3000));
        assertTrue(ContentServer.posts().toString(), ContentServer.posts().get(0).contains("\"type\":\"station\""));
    }

    @Test
    public void aPlaceShowsItsAlertAndLinks() throws Exception {
        onboarded();
        host.tap("Garden café");
        assertTrue(host.current() instanceof POIActivity);
        // The category line joins the zone and area names with a dash.
        assertEquals("The Gardens - Outside", text(id("category")));
        assertEquals("Closed on rainy days.", text(id("alert")));
        host.tap("Book a table");
        assertEquals("https://www.example.org/estate/cafe/booking", lastOutsideTarget());
        host.tap("share");
        // Share goes through a chooser, so its action rather than a page address is read back.
        assertEquals(Intent.ACTION_CHOOSER, lastOutsideTarget());
        ContentServer.clearPosts();
        host.back();
        assertTrue(ContentServer.awaitPosts(1, 3000));
        JsonObject data = JsonParser.parseString(ContentServer.posts().get(0)).getAsJsonObject().getAsJsonObject("data");
        // The place's post carries a duration of at least 60 in its data.
        assertTrue("a place left carries its time open: " + data, data.get("duration").getAsLong() >= 60);
    }

    @Test
    public void aRouteStationOpenedPastTheFirstSendsNoStatsForTheFirst() throws Exception {
        onboarded();
        host.tap("Start the visit");
        host.tap("The Castle Apartments");
        ContentServer.clearPosts();
        // The pager opens at the route's second station, and swiping forward leaves it, which
        // posts its stats (content 102). One more second with still one post shows nothing is sent
        // for the first station, which was never shown.
        host.tap("Gallery of Lights");
        HostPager.swipe(host, "pager", true);
        assertTrue(ContentServer.awaitPosts(1, 3000));
        host.idle(1000);
        assertEquals(1, ContentServer.posts().size());
        assertEquals(ContentServer.posts().toString(), 102, JsonParser.parseString(ContentServer.posts().get(0)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("content").get("id").getAsInt());
    }

    @Test
    public void swipingToTheNextStationPlaysIt() {
        onboarded();
        host.tap("Start the visit");
        host.tap("The Castle Apartments");
        host.tap("Grand Staircase");
        // Swiping from Grand Staircase shows the next station. The fab then opens the player on
        // it, after the location question is declined.
        HostPager.swipe(host, "pager", true);
        assertEquals("Gallery of Lights", shown("title"));
        host.tap("fab");
        host.tap("Not now");
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("2 Gallery of Lights", text(id("title")));
    }
}
