/*
 * Plays one YouTube video in a YouTubePlayerFragment. The video id comes from the extra_string
 * extra, or from the parcelable media's video id when that string is empty. initViews starts the
 * fragment's asynchronous initialization: on success the video is cued, and on failure either a
 * recovery dialog or a toast is shown. A recovery dialog result triggers a second initialization.
 * onStop reports a statistic only when the video came from a media object.
 */
package com.ixnevel.chateaudeversaille.activity.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;

import app.identity.StatsReporter;

public class YoutubeActivity extends BaseUpActivity implements YouTubePlayer.OnInitializedListener {

    private APIMedia mAPIMedia;
    private String mYoutubeId;
    /**
     * Request code that links the recovery dialog to onActivityResult; any other request code is
     * ignored there.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Either extra is enough to enter this branch. The string id takes priority, and the
        // parcelable is read only when the string is null or empty.
        if (getIntent().getExtras() != null && (getIntent().hasExtra("extra_string") || getIntent().hasExtra("extra_parcelable"))) {
            mYoutubeId = getIntent().getStringExtra("extra_string");
            if (TextUtils.isEmpty(mYoutubeId)) {
                mAPIMedia = getIntent().getParcelableExtra("extra_parcelable");
                if (mAPIMedia != null) {
                    mYoutubeId = mAPIMedia.getVideoId();
                }
            }
        }
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_back_arrow_white);
    }

    @Override
    protected void initViews() {
        super.initViews();
        YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The result arrives later in onInitializationFailure or onInitializationSuccess on this
        // activity; the key is read from the google_maps_key string resource.
        youTubePlayerFragment.initialize(getString(R.string.google_maps_key), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so dismissing the dialog without fixing the problem also
        // starts another initialization.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
            youTubePlayerFragment.initialize(getString(R.string.google_maps_key), this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youtube;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable error shows the library's dialog, whose result returns under
        // RECOVERY_DIALOG_REQUEST. Any other error only gets a long toast with the result's text
        // formatted into error_player.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // --------------------------------------
        // set fullscreen control flag programatically
        // --------------------------------------
        int fullscreenFlags = player.getFullscreenControlFlags() | 4;
        // The current flags are ORed with 4 and the combined set is added, so flags that were
        // already set are kept.
        player.addFullscreenControlFlag(fullscreenFlags);
        // A restored player keeps its own state, so the id is cued only on a fresh player.
        // cueVideo loads the video without starting playback, and an empty id cues nothing.
        if (!wasRestored && !TextUtils.isEmpty(mYoutubeId)) {
            player.cueVideo(mYoutubeId);
        }
    }

        @Override
        protected void onStop() {
            // The media statistic is sent every time the activity stops, and only for videos
            // opened from an APIMedia; a bare id string reports nothing.
            if (mAPIMedia != null) {
                StatsReporter.getInstance().sendMedia(this, mAPIMedia, "video");
            }
            super.onStop();
        }
}
