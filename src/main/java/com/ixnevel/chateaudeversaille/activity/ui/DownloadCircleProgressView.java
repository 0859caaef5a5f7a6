/*
 * A CircleProgressView that also records the value it was last given. getProgress can then read
 * back that value.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circle progress of a download, which also tells the progress it shows (0..100).
 */
public class DownloadCircleProgressView extends CircleProgressView {

    /**
     * Holds the last value passed to setProgress, stored without clamping; it is 0 before the
     * first call.
     */
    private int progress;

    public DownloadCircleProgressView(Context context) {
        super(context);
    }

    public DownloadCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Recorded after the parent has drawn the value, so getProgress matches what was shown.
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
