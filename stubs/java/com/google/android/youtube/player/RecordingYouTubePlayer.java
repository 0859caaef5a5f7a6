// Part of the stand-in for the YouTube Android Player API (com.google.android.youtube.player): the
// player a YouTubePlayerFragment hands out. Video playback is the YouTube service's part and is not
// rebuilt: the player records the video it was given.
package com.google.android.youtube.player;

public final class RecordingYouTubePlayer implements YouTubePlayer {
    private int fullscreenControlFlags;
    private String videoId;

    RecordingYouTubePlayer() {
    }

    @Override
    public int getFullscreenControlFlags() {
        return fullscreenControlFlags;
    }

    @Override
    public void addFullscreenControlFlag(int controlFlag) {
        fullscreenControlFlags |= controlFlag;
    }

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
    }

    /** The video last cued, or null. */
    public String getVideoId() {
        return videoId;
    }
}
