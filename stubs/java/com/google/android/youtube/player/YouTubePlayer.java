// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API:
// the player handed to the app once initialisation succeeds, with its listener interfaces.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** What a player is initialised from (a player fragment). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    int getFullscreenControlFlags();

    void addFullscreenControlFlag(int controlFlag);

    /** Loads the video's thumbnail without playing it. */
    void cueVideo(String videoId);
}
