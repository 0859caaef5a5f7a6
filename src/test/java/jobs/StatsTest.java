/*
 * Tests check the usage statistics the app posts to the content server. Each body carries the
 * installation id and session id, and its data a start time in seconds. The first test clears
 * posts after a relaunch, then searches, plays a station and backs out, expecting search, play,
 * content and visit posts. The second stops the server while a post is due, restarts it and
 * relaunches. It expects the held event in one batch post, and not again on the launch after.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;
import app.identity.InstallationId;
import app.identity.SessionId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import java.util.List;
import org.junit.Test;
import server.ContentServer;

/** Usage statistics: content opens, plays, search clicks posted; a failed post kept and resent. */
public class StatsTest extends JobTest {

    /** The body of the first post to that path, after checking it carries this install's and session's ids. */
    private JsonObject post(String path, String session) {
        // Bodies are matched to paths by index, so postPaths and posts must list the same posts in
        // the same order; only the first post to a path is read.
        List<String> paths = ContentServer.postPaths();
        assertTrue(paths.toString(), paths.contains(path));
        JsonObject body = JsonParser.parseString(ContentServer.posts().get(paths.indexOf(path))).getAsJsonObject();
        assertEquals(InstallationId.getInstallationId(host.app()), body.get("unique_id").getAsString());
        assertEquals(session, body.get("session_id").getAsString());
        return body;
    }

    private void assertStartedSince(long since, JsonObject data) {
        long startedAt = data.get("started_at").getAsLong();
        // started_at is in seconds, so both bounds are the millisecond times divided by 1000. For
        // example, since = 5999 ms gives a lower bound of 5 s, since integer division truncates.
        assertTrue(startedAt + " since " + since, startedAt >= since / 1000 && startedAt <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void aSearchClickAPlayAStationOpenAndTheVisitArePostedWithTheIdsAndStartTimes() throws Exception {
        onboarded();
        // The relaunch and idle let the launch's own posts go out before they are cleared. The
        // session id is read afterwards, for this launch.
        host.relaunch();
        host.idle(1000);
        ContentServer.clearPosts();
        String session = SessionId.getSessionId(host.app());
        long since = System.currentTimeMillis();
        host.tap("Open the menu");
        host.tap("SEARCH");
        host.tap("Not now");
        host.menu("search");
        host.type("search_src_text", "Staircase");
        // The longer idle covers the search debounce before the result is tapped.
        host.idle(1500);
        host.tap("Grand Staircase");
        // The play button is tapped only once playback is connected.
        Playback.awaitConnected(host);
        host.tap("fab");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playback.await(host, PlaybackStateCompat.STATE_PLAYING));
        host.tap("next");
        // Five backs leave every screen opened since the relaunch, so the station's content post
        // is sent too.
        for (int i = 0; i < 5; i++) {
            host.back();
        }
        // The test waits for four posts: search, play, content and visit.
        assertTrue(ContentServer.awaitPosts(4, 3000));
        JsonObject search = post("api/stats/search", session).getAsJsonObject("data");
        assertEquals("Staircase", search.get("search").getAsString());
        assertEquals(101, search.getAsJsonObject("clicked_content").get("id").getAsInt());
        assertStartedSince(since, search);
        JsonObject play = post("api/stats/play", session).getAsJsonObject("data");
        assertEquals(101, play.get("station_id").getAsInt());
        assertTrue(play.get("played_percentage").getAsFloat() > 0);
        assertStartedSince(since, play);
        JsonObject open = post("api/stats/content", session).getAsJsonObject("data");
        assertEquals("station", open.getAsJsonObject("content").get("type").getAsString());
        assertEquals(101, open.getAsJsonObject("content").get("id").getAsInt());
        assertStartedSince(since, open);
        long visitStart = post("api/stats/visit", session).getAsJsonObject("data").get("started_at").getAsLong();
        // The visit began with the relaunch, before since was taken, so its start must be set and
        // at most since in seconds.
        assertTrue(visitStart + " since " + since, visitStart > 0 && visitStart <= since / 1000);
    }

    @Test
    public void aPostMadeWhileTheServerIsDownIsSentInTheNextBatchOnce() throws Exception {
        onboarded();
        host.relaunch();
        host.idle(1000);
        // With the server stopped, leaving home makes a visit post that can't be delivered.
        ContentServer.stop();
        host.back();
        host.idle(1000);
        // With the server restarted, the relaunch sends the held event in a single events batch.
        Host.startServer();
        host.relaunch();
        host.idle(1000);
        List<String> paths = ContentServer.postPaths();
        assertTrue(paths.toString(), paths.contains("api/stats/events"));
        JsonArray events = JsonParser.parseString(ContentServer.posts().get(paths.indexOf("api/stats/events")))
                .getAsJsonObject().getAsJsonArray("events");
        // Exactly one event is sent: the held Visit, carrying this installation's id.
        assertEquals(1, events.size());
        assertEquals("Visit", events.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(InstallationId.getInstallationId(host.app()), events.get(0).getAsJsonObject().get("unique_id").getAsString());
        // After the posts are cleared, a further launch sends no batch, so the event is sent only
        // once.
        ContentServer.clearPosts();
        host.relaunch();
        host.idle(1000);
        assertFalse(ContentServer.postPaths().toString(), ContentServer.postPaths().contains("api/stats/events"));
    }
}
