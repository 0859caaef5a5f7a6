/*
 * Holds four static maps as shared state, each guarded by the SESSIONS monitor. The session shadow
 * first runs the real MediaSession method and then copies the callback, handler, metadata and
 * queue into those maps by token. The controller shadow records each new controller's token and
 * reads metadata and queue back from the maps. The transport-controls shadow finds the
 * controller's token, looks up the session's callback and posts each command to that callback's
 * handler. clear() empties all four maps at once.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's system media session service, in the part the app needs here: a media controller's
 * transport controls (play, pause, skip, seek, play an item) reach the callback of the app's media
 * session with the same token, on that callback's handler; the session's metadata and queue reach
 * the controllers made for it (and their callbacks). Under Robolectric there is no system service,
 * so without these shadows the commands are dropped and controllers see no metadata. Registered in
 * robolectric.properties.
 */
public final class MediaSessionBridge {

    /**
     * Callback and handler of each live session by token; this map's monitor also guards the other
     * three maps, so every read or write of any of them synchronizes on it.
     */
    private static final Map<MediaSession.Token, Target> SESSIONS = new HashMap<>();
    /**
     * A token may map to null here when the app sets null metadata, which getMetadata tells apart
     * from no entry through containsKey.
     */
    private static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    /**
     * Holds copies of the app's lists, so a later change to the app's own list is not seen until
     * setQueue runs again.
     */
    private static final Map<MediaSession.Token, List<MediaSession.QueueItem>> QUEUES = new HashMap<>();
    /**
     * Weak keys let a controller that nothing else references be collected, and its entry goes
     * with it without any explicit removal; release() never touches this map.
     */
    private static final Map<MediaController, MediaSession.Token> CONTROLLERS = new WeakHashMap<>();

    /**
     * Pairs a callback with the handler its commands must run on, as MediaSession.setCallback
     * promises.
     */
    private static final class Target {
        final MediaSession.Callback callback;
        final Handler handler;

        Target(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }
    }

    private MediaSessionBridge() {
    }

    /** A new process: no session of an earlier one is left (tokens without a binder are all equal). */
    public static void clear() {
        // The four maps are emptied under one lock, so no reader sees some maps cleared and others
        // not.
        synchronized (SESSIONS) {
            SESSIONS.clear();
            METADATA.clear();
            QUEUES.clear();
            CONTROLLERS.clear();
        }
    }

    /** Keeps each session's callback by token. */
    @Implements(MediaSession.class)
    public static class ShadowBridgedMediaSession extends ShadowMediaSession {
        /**
         * Robolectric injects the MediaSession this shadow stands for.
         */
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The real method runs first through the direct reflector, so the framework's own
            // state is kept and this shadow is not re-entered.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            synchronized (SESSIONS) {
                if (callback == null) {
                    SESSIONS.remove(session.getSessionToken());
                } else {
                    // Without a handler, commands go to the calling thread's looper, or to the
                    // main looper when that thread has none; they then run only when that looper
                    // is idled.
                    Handler target = handler != null ? handler
                            : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
                    SESSIONS.put(session.getSessionToken(), new Target(callback, target));
                }
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // After the real call, matching controllers are collected under the lock and told of
            // the change outside it, so listener code never runs with SESSIONS held.
            reflector(SessionReflector.class, session).setMetadata(metadata);
            MediaSession.Token token = session.getSessionToken();
            List<MediaController> controllers = new ArrayList<>();
            synchronized (SESSIONS) {
                METADATA.put(token, metadata);
                for (Map.Entry<MediaController, MediaSession.Token> e : CONTROLLERS.entrySet()) {
                    if (token.equals(e.getValue())) {
                        controllers.add(e.getKey());
                    }
                }
            }
            for (MediaController controller : controllers) {
                ShadowMediaController shadow = Shadow.extract(controller);
                // Passes the metadata to the callbacks registered on that controller, as the
                // system service would.
                shadow.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            reflector(SessionReflector.class, session).setQueue(queue);
            synchronized (SESSIONS) {
                // A null queue is stored as a null value, so getQueue answers null for it, just as
                // when no queue was set.
                QUEUES.put(session.getSessionToken(), queue == null ? null : new ArrayList<>(queue));
            }
        }

        @Implementation
        protected void release() {
            // Controllers made for the session stay in CONTROLLERS; once the session is released
            // their getMetadata falls back to the superclass and getQueue returns null.
            synchronized (SESSIONS) {
                SESSIONS.remove(session.getSessionToken());
                METADATA.remove(session.getSessionToken());
                QUEUES.remove(session.getSessionToken());
            }
            // The real release runs last, after the maps no longer route anything to this session.
            reflector(SessionReflector.class, session).release();
        }
    }

    /** Answers with the metadata and queue of the controller's session. */
    @Implements(MediaController.class)
    public static class ShadowBridgedMediaController extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            // The token is recorded only after the superclass constructor has run, keyed by the
            // real controller object.
            super.__constructor__(context, token);
            synchronized (SESSIONS) {
                CONTROLLERS.put(controller, token);
            }
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            synchronized (SESSIONS) {
                MediaSession.Token token = CONTROLLERS.get(controller);
                // With an entry present, even a null value is returned; only with no entry at all
                // does the answer come from the superclass.
                if (token != null && METADATA.containsKey(token)) {
                    return METADATA.get(token);
                }
            }
            return super.getMetadata();
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            synchronized (SESSIONS) {
                // A controller with no recorded token gives a null key, which HashMap.get answers
                // with null, so the result is null; otherwise the caller gets a fresh copy.
                List<MediaSession.QueueItem> queue = QUEUES.get(CONTROLLERS.get(controller));
                return queue == null ? null : new ArrayList<>(queue);
            }
        }
    }

    /**
     * Direct calls reach MediaSession's real methods rather than the shadow methods above, so each
     * shadow can call through without recursing into itself.
     */
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void release();
    }

    /** Sends each command to the session the controller was made for. */
    @Implements(MediaController.TransportControls.class)
    public static class ShadowBridgedTransportControls {
        @RealObject
        private MediaController.TransportControls controls;

        /**
         * TransportControls is an inner class of MediaController, and the synthetic field this$0
         * holds its outer controller. The target is read under the lock but posted outside it.
         * When no session has a callback for the token, the command is silently dropped.
         */
        private void send(Consumer<MediaSession.Callback> command) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Target target;
            synchronized (SESSIONS) {
                target = SESSIONS.get(controller.getSessionToken());
            }
            if (target != null) {
                // Posting, not calling, keeps the framework's order: the callback runs on its own
                // handler's looper, not inside the controller's call.
                target.handler.post(() -> command.accept(target.callback));
            }
        }

        /**
         * Each command below maps one transport-control call onto the callback method of the same
         * meaning, with its arguments passed unchanged.
         */
        @Implementation
        protected void prepare() {
            send(MediaSession.Callback::onPrepare);
        }

        @Implementation
        protected void prepareFromMediaId(String mediaId, Bundle extras) {
            send(c -> c.onPrepareFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void prepareFromUri(Uri uri, Bundle extras) {
            send(c -> c.onPrepareFromUri(uri, extras));
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send(c -> c.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            send(c -> c.onPlayFromUri(uri, extras));
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            send(c -> c.onSkipToQueueItem(id));
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long pos) {
            send(c -> c.onSeekTo(pos));
        }

        @Implementation
        protected void fastForward() {
            send(MediaSession.Callback::onFastForward);
        }

        @Implementation
        protected void rewind() {
            send(MediaSession.Callback::onRewind);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send(c -> c.onCustomAction(action, args));
        }
    }
}
