/*
 * Tests the content screens by driving the app through the inherited host: each test starts from
 * onboarded(), taps by shown text or id name, and then checks the current activity, view state,
 * intents sent outside the app, or posts that ContentServer received. The private helpers read the
 * cued YouTube video, find views that may lie below the fold, and deliver raw touches. Some tests
 * first rewrite the served content through EditedContent, and the rewrite applies only to that
 * test's run.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.EventImageActivity;
import com.ixnevel.chateaudeversaille.activity.activities.ImageActivity;
import com.ixnevel.chateaudeversaille.activity.activities.YoutubeActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.DiscoverActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.EventDetailActivity;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;
import host.HostNetwork;
import java.util.List;
import org.junit.Test;
import server.ContentServer;

/** Discover page, event detail, full-screen images and the YouTube screen. */
public class DiscoverTest extends JobTest {

    /** The view showing the target, scrolling the list down when it isn't on screen yet. */
    private View seen(String target) {
        // Scrolling happens only when the target is not already found, so views already laid out
        // are returned without moving the list.
        View v = host.find(target);
        return v != null ? v : host.scrollTo(target);
    }

    /**
     * Reads the video id from the player held by the current activity's YouTube fragment, looked
     * up through the platform fragment manager; a screen without that fragment throws here.
     */
    private String cuedVideo() {
        return ((YouTubePlayerFragment) host.current().getFragmentManager()
                .findFragmentById(R.id.youtube_fragment)).getPlayer().getVideoId();
    }

    /** A finger down and up on the view. */
    private void touch(View v) {
        // Down and up at (40, 40) in the view's own coordinates, 40 ms apart with no move between
        // them; settling afterwards lets the toggle take effect before the next assertion.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 40, 0));
        host.settle();
    }

    @Test
    public void discoverShowsThePageWithItsTextImageAndVideoBlocks() {
        onboarded();
        host.tap("Discover");
        assertTrue(host.current() instanceof DiscoverActivity);
        assertEquals("Discover the estate", ((CollapsingToolbarLayout) host.find("collapsing_toolbar")).getTitle().toString());
        assertTrue(host.find("scroll_down").isShown());
        for (String s : new String[] {"Three centuries of history between the castle, the gardens and the park.",
                "The estate covers eight hundred hectares.", "The castle seen from the park", "Photo Estate",
                "The estate from the air"}) {
            // The text itself is the failure message, so a failing run names the block that could
            // not be found.
            assertNotNull(s, seen(s));
        }
    }

    @Test
    public void aVideoBlockPlaysInTheYoutubeScreenOnlyWhenOnline() {
        onboarded();
        host.tap("Discover");
        // With the network off, tapping the video block keeps the Discover screen; the same tap
        // opens the YouTube screen only after the network is back.
        HostNetwork.set(host, false);
        host.tap("The estate from the air");
        assertTrue(host.current() instanceof DiscoverActivity);
        HostNetwork.set(host, true);
        host.tap("The estate from the air");
        assertTrue(host.current() instanceof YoutubeActivity);
        assertEquals("Pw8cR1nVx5k", cuedVideo());
    }

    @Test
    public void anEventShowsEveryBlockType() {
        onboarded();
        host.tap("Summer Night Festival");
        assertTrue(host.current() instanceof EventDetailActivity);
        for (String s : new String[] {"Music and lanterns in the gardens after dark.", "A night in the gardens",
                "Programme", "Gates open at 8 pm; the fireworks start at 11 pm.", "The lantern walk",
                "Photo Estate Events", "Last year's festival", "Book your evening"}) {
            assertNotNull(s, seen(s));
        }
    }

    @Test
    public void anEventsImageVideoAndLinkOpenTheirTargetsAndShareStartsAChooser() {
        onboarded();
        host.tap("Summer Night Festival");
        seen("The lantern walk");
        host.tap("image");
        assertTrue(host.current() instanceof ImageActivity);
        host.back();
        host.tap("Last year's festival");
        assertEquals("Lm4sQ9tYh2c", cuedVideo());
        host.back();
        host.tap("Book your evening");
        // The link block leaves the app, so its address is read from the last intent sent outside.
        assertEquals("https://www.example.org/estate/festival", lastOutside().getDataString());
        host.menu("share");
        assertEquals(Intent.ACTION_CHOOSER, lastOutside().getAction());
        // The chooser carries the real share intent as its EXTRA_INTENT, and the event title is
        // formatted into the shared text.
        Intent shared = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.share_event_message_text, "Summer Night Festival"), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCdvLinkBlockOpensItsScreenInTheApp() throws Exception {
        EditedContent.serve(info -> {
            com.google.gson.JsonArray blocks = EditedContent.byId(info.getAsJsonArray("news"), 1).getAsJsonArray("content_blocs");
            blocks.get(blocks.size() - 1).getAsJsonObject().addProperty("url", "cdv://discover");
        }, alerts -> { });
        onboarded();
        host.tap("Summer Night Festival");
        host.tap("Book your evening");
        assertTrue(host.current() instanceof DiscoverActivity);
    }

    @Test
    public void theFullScreenImageShowsThePictureAndATapTogglesItsToolbar() {
        onboarded();
        host.tap("Chapel ceiling restored");
        seen("The vault after cleaning");
        host.tap("image");
        // The picture loads asynchronously, so the test idles until the ImageView has a drawable
        // before checking the toolbar.
        idleUntil(() -> ((ImageView) host.find("image")).getDrawable() != null);
        ImageView image = (ImageView) host.find("image");
        assertNotNull(image.getDrawable());
        View toolbar = host.current().findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        touch(image);
        assertFalse(toolbar.isShown());
        touch(image);
        assertTrue(toolbar.isShown());
    }

    @Test
    public void aContentBlockImageShowsItsPictureDescriptionAndCredit() {
        onboarded();
        // Builds the block directly and hands it to the screen as its parcelable extra, with the
        // image URL pointing at the test server.
        APIContentBlock block = new APIContentBlock("image", "The lantern walk", null, "Photo Estate Events",
                ContentServer.baseUrl() + "media/images/news-1-block.png", null);
        host.open(new Intent(host.app(), EventImageActivity.class).putExtra("extra_parcelable", block));
        idleUntil(() -> ((ImageView) host.find("image")).getDrawable() != null);
        assertNotNull(((ImageView) host.find("image")).getDrawable());
        assertEquals("The lantern walk", text(R.id.description));
        assertEquals("Photo Estate Events", text(R.id.credit));
    }

    @Test
    public void aBonusVideoIsCuedAndItsViewingSentWhenTheScreenStops() throws Exception {
        onboarded();
        host.tap("Start the visit");
        host.tap("The Castle Apartments");
        host.tap("Grand Staircase");
        host.tap("Climbing the staircase");
        assertEquals("Xq3pTb7LmZ0", cuedVideo());
        // Posts are cleared just before leaving the screen, so the wait below counts only what
        // stopping the screen sends.
        ContentServer.clearPosts();
        host.back();
        assertTrue(ContentServer.awaitPosts(1, 3000));
        // The post list is the failure message; the match needs both the video type and the
        // bonus's id 204 in the same JSON body.
        assertTrue(ContentServer.posts().toString(), ContentServer.posts().stream()
                .anyMatch(p -> p.contains("\"type\":\"video\"") && p.contains("\"id\":204")));
    }
}
