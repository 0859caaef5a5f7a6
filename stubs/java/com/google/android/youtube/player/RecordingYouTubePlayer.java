// Part of the stand-in for the YouTube Android Player API (com.google.android.youtube.player): the
// player a YouTubePlayerFragment hands out. Video playback is the YouTube service's part and is not
// rebuilt: the player records the video it was given, whether it plays, and the playing time.
package com.google.android.youtube.player;

import android.os.SystemClock;

public final class RecordingYouTubePlayer implements YouTubePlayer {
    private int fullscreenControlFlags;
    private String videoId;
    private boolean playing;
    private long positionMillis;
    private long playingSince;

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
        playing = false;
        positionMillis = 0;
    }

    @Override
    public void loadVideo(String videoId) {
        cueVideo(videoId);
        play();
    }

    @Override
    public void play() {
        if (videoId == null || playing) return;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
    }

    @Override
    public void pause() {
        if (!playing) return;
        positionMillis = getCurrentTimeMillis();
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentTimeMillis() {
        long elapsed = playing ? SystemClock.uptimeMillis() - playingSince : 0;
        return (int) (positionMillis + elapsed);
    }

    /** The video last cued or loaded, or null. */
    public String getVideoId() {
        return videoId;
    }
}
