package jobs;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import host.AppHost;

/** The playback state the shown screen's media controller reports, and waits for it. */
final class Playback {
    private Playback() {
    }

    static int state(AppHost host) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(host.current());
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    /** Lets the screen connect to the player service (at most 5 s), as a user sees its controls come alive. */
    static void awaitConnected(AppHost host) {
        for (int i = 0; i < 20 && MediaControllerCompat.getMediaController(host.current()) == null; i++) {
            host.idle(250);
        }
    }

    /** Lets the player run until it reports that state (at most 5 s); the state reached. */
    static int await(AppHost host, int state) {
        for (int i = 0; i < 20 && state(host) != state; i++) {
            host.idle(250);
        }
        return state(host);
    }
}
