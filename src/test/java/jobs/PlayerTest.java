/*
 * Starts the audio player on the first station of a three-station route, then checks playback,
 * moving between tracks, the track list, the number pad, the transcript and the media
 * notification. playing() waits until the duration label no longer ends in /00:00, so the audio is
 * loaded before any test acts. advances() compares the position label before and after a wait to
 * tell whether playback is running.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevel.chateaudeversaille.activity.activities.phone.PathDetailActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.StationNumberActivity;
import com.ixnevel.chateaudeversaille.activity.activities.phone.TranscriptActivity;
import org.junit.Test;

/** The audio-guide player, its track list, number pad and transcript, the media notification. */
public class PlayerTest extends JobTest {

    /**
     * The player on the first station of "The Castle Apartments", started from its route detail,
     * once its audio is loaded.
     */
    private void playing() {
        onboarded();
        host.tap("Start the visit");
        host.tap("The Castle Apartments");
        host.tap("fab");
        host.tap("Not now");
        // A duration of 00:00 means the clip has not loaded yet: "00:00/00:00" keeps waiting,
        // while "00:00/00:06" ends the wait.
        idleUntil(() -> !time().endsWith("/00:00"));
    }

    /** The position moves on within a few seconds. */
    private boolean advances() {
        String at = time();
        // If the label is still unchanged when idleUntil gives up, this returns false rather than
        // failing inside the wait.
        idleUntil(() -> !time().equals(at));
        return !time().equals(at);
    }

    /** The "position/duration" label. */
    private String time() {
        return text(id("duration"));
    }

    @Test
    public void theStationPlaysAdvancingThenPausesAndResumes() {
        playing();
        // The clip lasts 6 s: pause early, so that it is still playing once resumed.
        host.tap("play_pause");
        // The short idle lets the pause take effect before the position is read. 1.5 s later the
        // position must not have moved.
        host.idle(300);
        String at = time();
        host.idle(1500);
        assertEquals("paused", at, time());
        host.tap("play_pause");
        assertTrue("resumed, advancing", advances());
    }

    @Test
    public void nextAndPreviousMoveAlongTheRouteAndStopAtItsEnds() {
        playing();
        // On the first station previous is disabled. Next moves to 2/3, and on the last station
        // next is disabled.
        assertFalse(host.find("previous").isEnabled());
        host.tap("next");
        assertEquals("2 Gallery of Lights", text(id("title")));
        assertEquals("2/3", text(id("track_order")));
        host.tap("next");
        assertEquals("3 Royal Chapel", text(id("title")));
        assertFalse(host.find("next").isEnabled());
        host.tap("previous");
        assertEquals("2 Gallery of Lights", text(id("title")));
    }

    @Test
    public void aTrackOfTheListPlays() {
        playing();
        host.tap("track_list");
        host.tap("Royal Chapel");
        assertEquals("3 Royal Chapel", text(id("title")));
        assertTrue(advances());
    }

    @Test
    public void theNumberPadPlaysTheStationTyped() {
        playing();
        host.tap("track_number");
        assertTrue(host.current() instanceof StationNumberActivity);
        // Typing 3, deleting it and typing 2 leaves 2 followed by three empty places in the
        // indicator.
        host.tap("3");
        host.tap("Delete");
        host.tap("2");
        assertEquals("2 – – –", text(id("indicator")));
        host.tap("enter");
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("2 Gallery of Lights", text(id("title")));
        host.tap("track_number");
        // An unknown number changes nothing, and the player stays on station 2.
        host.tap("9");
        host.tap("enter");
        assertEquals("no station 9: unchanged", "2 Gallery of Lights", text(id("title")));
    }

    @Test
    public void theTranscriptShowsTheStationsText() {
        playing();
        host.menu("transcript");
        assertTrue(host.current() instanceof TranscriptActivity);
        assertEquals("Grand Staircase", text(id("title")));
        assertEquals("Transcript. Look up at the painted ceiling.", text(id("text")));
        host.tap("close");
        assertTrue(host.current() instanceof PlayerActivity);
    }

    @Test
    public void theNotificationOpensThePlayerOnTheCurrentStation() {
        playing();
        // After moving to station 2 and leaving the player, the notification brings it back on
        // that station with the route name shown.
        host.tap("next");
        host.back();
        assertTrue(host.current() instanceof PathDetailActivity);
        host.tapNotification();
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals("2 Gallery of Lights", text(id("title")));
        assertNotNull(host.find("The Castle Apartments"));
    }
}
