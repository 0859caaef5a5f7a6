// Stand-in for com.google.android.youtube.player.YouTubePlayerFragment of the YouTube Android
// Player API: a framework fragment holding a player. The player itself is a service part, not
// rebuilt: initialize() reports success with a RecordingYouTubePlayer, and the fragment's view is
// an empty frame.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private RecordingYouTubePlayer player;
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Reports success on the main thread after the call returns. The player is made on the first
     * call and kept; it counts as restored when the fragment was rebuilt from saved state.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (player == null) player = new RecordingYouTubePlayer();
            listener.onInitializationSuccess(this, player, restored);
        });
    }

    /** The player handed out, or null before initialisation. */
    public RecordingYouTubePlayer getPlayer() {
        return player;
    }
}
