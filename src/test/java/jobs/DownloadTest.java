package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import app.storage.OfflinePathStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import server.ContentServer;
import t2.DownloadManager;

/** Offline tours on the Visit screen: download all, cancel, delete, play from the files. */
public class DownloadTest extends JobTest {

    /** From the first home screen (its drawer open) to the Visit screen. */
    private void visit() {
        onboarded();
        host.tap("VISIT");
    }

    private boolean downloaded(int routeId) {
        return OfflinePathStore.INSTANCE.isDownloaded(host.app(), routeId);
    }

    private String[] audioFiles(int routeId) {
        String[] files = new File(host.app().getExternalFilesDir(null), "audio/" + routeId).list();
        return files == null ? new String[0] : files;
    }

    /**
     * Six tours to fetch and the marker icons: with the tours' network slow, the icons come and five
     * tour downloads run while the other waits for a free slot; once the network answers, every
     * tour is downloaded.
     */
    @Test
    public void downloadAllFetchesEveryTourFiveAtATime() throws Exception {
        EditedContent.serve(info -> {
            JsonArray routes = info.getAsJsonArray("parcours");
            for (int id = 5; id <= 8; id++) {
                JsonObject copy = EditedContent.byId(routes, 3).deepCopy();
                copy.addProperty("id", id);
                copy.addProperty("ordering", id);
                copy.addProperty("title", "Walk " + id);
                routes.add(copy);
            }
        }, alerts -> { });
        visit();
        ContentServer.holdPath("media/zip/");
        host.tap("Download all tours");
        idleUntil(() -> ContentServer.held().size() >= 5);
        host.idle(500);
        assertEquals(5, ContentServer.held().size());
        ContentServer.releaseHeld();
        int[] tours = {3, 4, 5, 6, 7, 8};
        idleUntil(() -> Arrays.stream(tours).allMatch(this::downloaded));
        for (int id : tours) {
            assertTrue("route " + id, downloaded(id));
        }
        assertNull(host.find("Download all tours"));
    }

    /** The progress circle of a running download cancels it: the tour stays to download. */
    @Test
    public void cancellingADownloadLeavesTheTourNotDownloaded() {
        visit();
        ContentServer.holdPath("media/zip/route-3");
        host.tap("download");
        host.tap("Download");
        host.tap("progress");
        ContentServer.releaseHeld();
        idleUntil(() -> !DownloadManager.ProgressCalculator.getManager().isTaskActive(3));
        assertFalse(downloaded(3));
        assertNotNull(host.find("download"));
        assertEquals(0, audioFiles(3).length);
    }

    /** A server error on the tour's files fails its download: no error page is stored as its audio. */
    @Test
    public void aServerErrorLeavesTheTourNotDownloaded() {
        visit();
        ContentServer.failPath("media/");
        host.tap("download");
        host.tap("Download");
        idleUntil(() -> ContentServer.requests().stream().anyMatch(r -> r.startsWith("GET media/audio/"))
                && !DownloadManager.ProgressCalculator.getManager().isTaskActive(3));
        assertFalse(downloaded(3));
        assertEquals(0, audioFiles(3).length);
    }

    /** Delete mode: the selected tour's audio files go and it is offered for download again. */
    @Test
    public void deleteRemovesTheSelectedToursFiles() {
        visit();
        host.tap("Download all tours");
        idleUntil(() -> downloaded(3) && downloaded(4));
        assertTrue(audioFiles(3).length > 0);
        host.tap("Delete");
        host.tap("Garden Walk");
        host.tap("delete");
        assertFalse(downloaded(3));
        assertEquals(0, audioFiles(3).length);
        assertTrue(downloaded(4));
        assertNotNull(host.find("Download all tours"));
    }

    /** A downloaded tour shows its stored picture and its station plays from the downloaded audio with the server stopped. */
    @Test
    public void aDownloadedTourShowsAndPlaysFromItsFilesWithTheServerStopped() {
        visit();
        host.tap("download");
        host.tap("Download");
        idleUntil(() -> downloaded(3));
        ContentServer.stop();
        host.tap("Garden Walk");
        idleUntil(() -> ((ImageView) host.find("thumbnail")).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) host.find("thumbnail")).getDrawable() instanceof BitmapDrawable);
        host.tap("Orangery Terrace");
        host.tap("Play");
        host.tap("Not now");
        idleUntil(() -> host.current() instanceof PlayerActivity && text(id("duration")).endsWith("/00:06"));
        assertTrue(host.current() instanceof PlayerActivity);
        assertTrue(text(id("duration")).endsWith("/00:06"));
    }

    /** The main tour comes with the app: with the server stopped after onboarding, it plays from its built-in audio. */
    @Test
    public void theMainTourPlaysFromItsBuiltInAudioWithTheServerStopped() {
        onboarded();
        ContentServer.stop();
        host.tap("Start the visit");
        host.tap("The Castle Apartments");
        host.tap("fab");
        host.tap("Not now");
        idleUntil(() -> host.current() instanceof PlayerActivity && text(id("duration")).endsWith("/00:06"));
        assertTrue(text(id("duration")).endsWith("/00:06"));
        assertFalse(Arrays.asList(audioFiles(2)).contains("station-101-en.wav"));
    }
}
